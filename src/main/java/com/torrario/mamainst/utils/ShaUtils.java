/*
 * Computes SHA-1 digests of UTF-8 text and provides toHex, the lowercase hex encoder also used by
 * SafeMD5.
 */
package com.torrario.mamainst.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要（密码在发送前加密）
 */
public class ShaUtils {

    /**
     * 字符串（UTF-8）的 SHA-1 摘要，小写十六进制
     */
    public static String Sha(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; masking after the shift removes sign
            // extension, so byte -85 (0xAB) gives 'a' then 'b'.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
