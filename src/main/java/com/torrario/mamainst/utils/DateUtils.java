/*
 * Formats millisecond timestamps with Chinese-locale patterns, creating a new SimpleDateFormat on
 * each call, so the device time zone applies and no formatter is shared between threads.
 */
package com.torrario.mamainst.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateUtils {

    /**
     * 订单、消息的时间（毫秒），如 "2016-08-01 14:30"
     */
    public static String getOrderPayTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 直播开始时间（毫秒），如 "08月01日 14:30"
     */
    public static String getLiveStartTime(long time) {
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(time));
    }
}
