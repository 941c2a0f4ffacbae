/*
 * Writes a byte array to a file named fileName inside filePath, creating missing directories, and
 * reports success as a boolean instead of throwing.
 */
package com.torrario.mamainst.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：
 * <p>
 * 将二进制数据生成文件 </p>
 */

public class FileUtils {

    /**
     * 将二进制保存到本地
     */
    public static boolean generateFile(byte[] bfile, String filePath, String fileName) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File file = null;
            File dir = new File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                // If mkdirs cannot create the directory, the FileOutputStream constructor below
                // throws and the method returns false.
                dir.mkdirs();
            }
            file = new File(filePath + "/" + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
            // The finally block still runs before this returns, closing the buffered stream and so
            // flushing the bytes.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }
}
