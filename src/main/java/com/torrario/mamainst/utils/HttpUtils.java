/*
 * Downgrades strings starting with "https" to "http"; null and all other strings are returned
 * unchanged.
 */
package com.torrario.mamainst.utils;

public class HttpUtils {

    public static String parseUrl(String httpsVideoPath) {
        if(httpsVideoPath!=null && httpsVideoPath.length()>=6 &&httpsVideoPath.startsWith("https")){
            return  "http" + httpsVideoPath.substring(5);
        }else{
            return httpsVideoPath;
        }
    }
}
