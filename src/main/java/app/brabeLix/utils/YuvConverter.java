/*
 * Converts ARGB pixels, from an int array or a Bitmap, into one NV21 byte array. The array holds a
 * full-resolution Y plane of width*height bytes, followed by interleaved V,U pairs with one pair
 * per 2x2 block, for width*height*3/2 bytes in all.
 */
package app.brabeLix.utils;

import android.graphics.Bitmap;

public class YuvConverter {
    public static byte[] bitmapToNv21(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int gWidth = bitmap.getWidth(), gHeight = bitmap.getHeight();
        int[] argbData = new int[gWidth * gHeight];
        bitmap.getPixels(argbData, 0, gWidth, 0, 0, gWidth, gHeight);
        return argbToNv21(argbData, gWidth, gHeight);
    }

    public static byte[] argbToNv21(int[] argb, int width, int height)
    {
        final int frameSize = width * height;
        byte[] nv21Bytes = new byte[frameSize * 3 / 2];

        int R, G, B, Y, U, V;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int index = j * width + i;
                // Alpha is dropped; for white (255, 255, 255) the formulas below give Y 235, U 128
                // and V 128.
                int rgb = argb[index] & 0xffffff;
                // ARGB: red is the highest of the three bytes, blue the lowest
                R = (rgb >> 16) & 0xff;
                G = (rgb >> 8) & 0xff;
                B = rgb & 0xff;

                // well known RGB to YUV algorithm
                Y = ( (  66 * R + 129 * G +  25 * B + 128) >> 8) +  16;
                U = ( ( -38 * R -  74 * G + 112 * B + 128) >> 8) + 128;
                V = ( ( 112 * R -  94 * G -  18 * B + 128) >> 8) + 128;

                nv21Bytes[index] = (byte) ((Y < 16) ? 16 : ((Y > 255) ? 255 : Y));

                // one chroma pair is shared by every 2x2 block of pixels, V before U in NV21
                int uvIndex = frameSize + (j >> 1) * width + (i & ~1);
                nv21Bytes[uvIndex + 0] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                nv21Bytes[uvIndex + 1] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
            }
        }
        return nv21Bytes;
    }

}
