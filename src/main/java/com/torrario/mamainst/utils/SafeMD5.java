/*
 * Builds an order signature: the MD5 of token followed by the parameter string, hex-encoded
 * through ShaUtils.toHex.
 */
package com.torrario.mamainst.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成订单时的签名
 */
public class SafeMD5 {

    /**
     * 签名：把 token 和待签名的参数串（如 "token=..&type=..&objectId=.."）按参数顺序直接拼接，
     * 取其 UTF-8 字节的 MD5 摘要，小写十六进制（32位）。即 md5(token + signature)。
     */
    public static String getMD5str(String token, String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Java string concatenation turns a null token or signature into the text "null"
            // instead of failing.
            return ShaUtils.toHex(digest.digest((token + signature).getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
