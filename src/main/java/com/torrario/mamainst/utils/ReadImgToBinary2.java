/*
 * Turns an image file into Base64 text, and Base64 text back into an image file on external
 * storage, both by going through an Android Bitmap. Each direction decodes to a Bitmap first and
 * re-encodes it as JPEG at quality 100. The bytes produced are therefore not the source bytes, and
 * a PNG input comes out as JPEG.
 */
package com.torrario.mamainst.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadImgToBinary2 {
    /**
     * Returns null for a null or empty path, an undecodable file, or any exception while encoding.
     * Otherwise it returns the Base64 text of the re-encoded JPEG, in the DEFAULT form, which
     * inserts line breaks.
     */
    public static String imageToBase64(String imgPath) {
        byte[] data = null;
        Bitmap bitmap = null;
        if (imgPath != null && imgPath.length() > 0) {
            bitmap = readBitmap(imgPath);
        }
        if (bitmap != null)//bitmap不为空
        {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect; that also makes the second flush and close in finally harmless.
                data = baos.toByteArray();

                return Base64.encodeToString(data, Base64.DEFAULT);
            } catch (Exception e) {
                KLog.w("===========" + e);
            } finally {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    KLog.w("========IOException===" + e);
                }
            }
        }
        return null;
    }

    /**
     * 读取图片数据
     *
     * @param imgPath
     * @return
     */
    private static Bitmap readBitmap(String imgPath) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null when the file is missing or not an image, so that case and a
            // thrown exception both reach the caller as null.
            bitmap = BitmapFactory.decodeFile(imgPath);

        } catch (Exception e) {

        }
        return bitmap;
    }
    /**
     * base64位转化成Bitmap图片
     *
     * @param base64Data base64字符串
     * @param imgName    图片名字
     */
    public static void base64ToBitmap(String base64Data, String imgName) {
        // Writes the decoded image as a JPEG at quality 100 to /sdcard/ under imgName, replacing
        // any file of that name. Nothing is written when the bytes are no image or the file
        // cannot be opened.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // Malformed Base64 is not caught here, because Base64.decode throws
        // IllegalArgumentException to the caller. A null decode result returns before any file is
        // opened.
        Bitmap mbitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (mbitmap == null) {
            return;
        }
        File myCaptureFile = new File("/sdcard/", imgName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // If compress reports failure, the stream is closed without a flush, and the file created
        // when the stream was opened stays on disk, possibly empty.
        boolean isTu = mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); //压缩率
        if (isTu) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
