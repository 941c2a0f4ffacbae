/*
 * Builds a GET URL by appending URL-encoded query parameters to a base URL.
 */
package com.torrario.mamainst.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET请求参数拼接
 */
public class EncoderParameterUtil {

    /**
     * url加上URL编码后的查询参数；params为空时返回url本身
     */
    public static String getGetRequestUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Uses & when the URL already has a query, so "a?x=1" with y = "b c" gives "a?x=1&y=b+c",
        // since URLEncoder turns a space into +. Parameter order follows the map's iteration
        // order.
        builder.append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value still writes key= with an empty value.
                if (entry.getValue() != null) {
                    builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                builder.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // Drops the trailing &; params is non-empty here, so at least one was appended.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }
}
