/*
 * Decodes camera preview frames with ZXing and turns repeated reads into a verdict. process crops
 * each NV21 frame to a centred square and decodes it. A read counts as a success if its text is in
 * RequestParams.tagList, and as a failure otherwise. The first counter to reach its threshold in
 * ContextUtil decides the result: GENUINE or NOT_GENUINE. Every frame is kept in lastImageData,
 * with its size and square, so saveCaptures, called after process, can write the last frame as
 * JPEGs.
 */
package app.brabeLix.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.data.RequestParams;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads tag codes from NV21 preview frames, inside the centred scan square, and decides the scan:
 * a code listed in RequestParams.tagList read ContextUtil.countGenuine times is genuine,
 * an unlisted one read ContextUtil.countNotGenuine times is not.
 */
public class DataProc {
    /**
     * Status strings handed to ScanActivity; process only returns the first two, and ScanActivity
     * uses EXPIRED for its timeout.
     */
    public static final String GENUINE = "100";
    public static final String NOT_GENUINE = "200";
    public static final String EXPIRED = "300";

    /**
     * successCount is static and is reset only by the constructor, so all instances share it;
     * failCount belongs to each instance. Neither counter needs consecutive reads: with
     * countGenuine 3, any three listed reads give GENUINE, even with failures between them.
     */
    public static int successCount = 0;
    public static byte[] lastImageData;

    public int failCount = 0;
    public String lastCode = "";
    public Result lastResult;

    private final MultiFormatReader reader = new MultiFormatReader();
    private int frameWidth;
    private int frameHeight;
    private Rect scanRect;

    public DataProc() {
        successCount = 0;
        lastImageData = null;
    }

    /**
     * The AES key of the request fields and tag codes, kept in the app's resources.
     */
    public static String readKey() {
        return ContextUtil.getInstance().getString(R.string.aes_key);
    }

    /**
     * Decodes one frame. squareRatio is the scan square's side as a share of the frame's shorter
     * side. Returns the verdict's status code, or null while there is none.
     */
    public String process(byte[] nv21, int width, int height, float squareRatio) {
        // Stored before decoding, so a frame with no code is still what saveCaptures writes.
        lastImageData = nv21;
        frameWidth = width;
        frameHeight = height;
        // With a 1280x720 frame and a ratio of 0.6, side is 432 and the square spans x 424..856
        // and y 144..576.
        int side = (int) (Math.min(width, height) * squareRatio);
        scanRect = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height,
                    scanRect.left, scanRect.top, side, side, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // No code in this frame, or a frame smaller than the preview size.
            return null;
        } finally {
            // Runs after every attempt, successful or not, so no reader state carries into the
            // next frame.
            reader.reset();
        }

        lastResult = result;
        lastCode = result.getText();
        // With no tag list yet, every decoded code counts as a failure; a frame without a code
        // counts as neither.
        if (RequestParams.tagList != null && RequestParams.tagList.contains(lastCode)) {
            if (++successCount >= ContextUtil.countGenuine) return GENUINE;
        } else if (++failCount >= ContextUtil.countNotGenuine) {
            return NOT_GENUINE;
        }
        return null;
    }

    /**
     * Saves the scan square and the whole last frame as JPEGs in dir: {tag, product}.
     */
    public File[] saveCaptures(String dir) throws IOException {
        String name = "ireadScanImg" + System.currentTimeMillis();
        YuvImage image = new YuvImage(lastImageData, ImageFormat.NV21, frameWidth, frameHeight, null);
        File tag = writeJpeg(image, scanRect, new File(dir, name + "_tag.jpg"));
        File product = writeJpeg(image, new Rect(0, 0, frameWidth, frameHeight), new File(dir, name + "_product.jpg"));
        return new File[]{tag, product};
    }

    /**
     * If the directory cannot be made, opening the stream throws IOException to the caller.
     */
    private File writeJpeg(YuvImage image, Rect rect, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            image.compressToJpeg(rect, 90, out);
        }
        return file;
    }
}
