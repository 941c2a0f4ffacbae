/*
 * Encodes a Bitmap as full-quality JPEG into an in-memory buffer and returns the bytes; JPEG
 * carries no transparency.
 */
package com.torrario.mamainst.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换
 */
public class BitmapUtils {

    /**
     * Bitmap 转为 JPEG 字节（质量100）
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
