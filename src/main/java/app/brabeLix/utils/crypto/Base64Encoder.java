/*
 * Wraps Android's Base64 with NO_WRAP, so the output has no line breaks.
 */
package app.brabeLix.utils.crypto;

import android.util.Base64;

/**
 * Standard Base64 on one line, the form AesCipher.decrypt reads back.
 */
public class Base64Encoder {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
