/*
 * Builds playable stream URLs by appending a format and filter suffix to a base URL, with one
 * method per clarity level. For the standard and original levels, an unpaid request has its filter
 * name replaced by the trial filter tryview.
 */
package com.torrario.mamainst.utils;

public class MovieurlsUtils {

    /**
     * Filter used in place of the clarity filter for unpaid playback.
     */
    public static final String FILTER_WHEN_NOT_PAY = "tryview";

    /** 标准编码 */
    private static final String GLOBAL_FILTER_S = "global_filter_01";
    public static final String MOVIE_IOINT_URL_UTILS_S = "(format=m3u8-aapl-v3,filter=global_filter_01)";


    /** 高清编码 */
    private static final String GLOBAL_FILTER_H = "global_filter_02";
    public static final String MOVIE_IOINT_URL_UTILS_H= "(format=m3u8-aapl-v3,filter=global_filter_02)";


    /** 原画编码 */
    private static final String GLOBAL_FILTER_G = "global_filter_03";
    public static final String MOVIE_IOINT_URL_UTILS_G= "(format=m3u8-aapl-v3,filter=global_filter_03)";


    /** ----------------拼接url获取真正的播放地址--------------------- */

    /**
     * 得到高清播放片地址
     *
     * @param url   视频对应的地址
     * @param isPay 是否已付费，高清地址不区分
     * @return 拼接后的地址
     */
    public static String jointUrl_H(String url, boolean isPay) {
        String resultUrl = "";
        try {
            // isPay is not read, so paid and unpaid requests get the same high-definition URL.
            resultUrl = url + "(format=m3u8-aapl-v3,filter=global_filter_02)";
        } catch (Exception e) {
        }
        return resultUrl;
    }

    /**
     * 得到标准播放片地址
     *
     * @param url   视频对应的地址
     * @param isPay 为false时，换成试看过滤器
     * @return 拼接后的地址
     */
    public static String jointUrl_S(String url, boolean isPay) {
        String resultUrl = "";
        try {
            resultUrl = url + "(format=m3u8-aapl-v3,filter=global_filter_01)";
            if (!isPay) {
                // replace swaps every occurrence, so "v" becomes
                // "v(format=m3u8-aapl-v3,filter=tryview)"; a base URL that contains the filter
                // name would change too.
                resultUrl = resultUrl.replace(GLOBAL_FILTER_S, FILTER_WHEN_NOT_PAY);
            }
        } catch (Exception e) {
        }
        return resultUrl;
    }

    /**
     * 得到原始画质的片地址
     *
     * @param url   视频对应的地址
     * @param isPay 为false时，换成试看过滤器
     * @return 拼接后的地址
     */
    public static String jointUrl_G(String url, boolean isPay) {
        String resultUrl = "";
        try {
            resultUrl = url + "(format=m3u8-aapl-v3,filter=global_filter_03)";
            if (!isPay) {
                // Same swap as at the standard level, applied to the global_filter_03 name.
                resultUrl = resultUrl.replace(GLOBAL_FILTER_G, FILTER_WHEN_NOT_PAY);
            }
        } catch (Exception e) {
        }
        return resultUrl;
    }
}
