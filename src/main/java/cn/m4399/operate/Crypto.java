/*
 * Computes the lower-case hex MD5 of a text's UTF-8 bytes, 32 characters for the 16-byte digest.
 */
package cn.m4399.operate;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signatures the SDK compares: the lower-case hex MD5 digest of a UTF-8 text.
 */
public class Crypto {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte positive, so -1 prints as ff and not as
                // a sign-extended value; %02x pads 5 to 05.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
