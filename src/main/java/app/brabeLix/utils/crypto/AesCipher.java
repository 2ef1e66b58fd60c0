/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a key read once from
 * DataProc.readKey and an IV made of the key's first 16 characters. The static key and iv are set
 * only when the lazily built singleton is first constructed. encrypt returns Base64 text, and
 * decrypt takes Base64 text and returns the UTF-8 plaintext.
 */
package app.brabeLix.utils.crypto;

import android.util.Base64;

import app.brabeLix.camera.DataProc;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    static String key=  "";
    static String iv = "";

    private AesCipher() {
        key = DataProc.readKey();
        // substring throws if the key has fewer than 16 characters; AES also needs 16, 24 or 32
        // key bytes and a 16-byte IV, or init throws.
        iv = key.substring(0, 16); // 16byte
    }

    private volatile static AesCipher instance = null;
    public static AesCipher getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check under the lock keeps two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (AesCipher.class) {
                if (instance == null) {
                    instance = new AesCipher();
                }
            }
        }
        return instance;
    }

    // AES암호화
    public String encrypt(String str) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] keyBytes = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));

        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));

        return new String(Base64Encoder.encode(encrypted));

    }

    // AES복호화
    public String decrypt(String encrypt) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] keyBytes = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));

        byte[] byteStr;
        // base64 디코딩
        try {
            byteStr = Base64.decode(encrypt, Base64.DEFAULT);
            return new String(cipher.doFinal(byteStr), "UTF-8");
        } catch (Exception e) {
            // Any failure in Base64 decoding or decryption, such as a wrong key or bad padding,
            // yields an empty string; errors while building and initialising the cipher still
            // propagate.
            return "";
        }

    }
}
