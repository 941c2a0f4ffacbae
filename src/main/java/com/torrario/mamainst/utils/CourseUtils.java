/*
 * Display and access helpers for courses and lives: money to two decimals, viewing checks that
 * combine price, the VIP flag from Preference and per-item payment state, and formatting of
 * relative ages, video lengths and publish times. Each date format is created per call, so the
 * device time zone applies.
 */
package com.torrario.mamainst.utils;

import android.content.Context;

import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.LivePo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 课程、直播相关的工具方法
 */
public class CourseUtils {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 金额保留两位小数，如 12.5 显示为 "12.50"
     */
    public static String getDoubleString(double value) {
        // Locale.CHINA keeps "." as the decimal separator whatever the device locale is.
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /**
     * 课程是否可以观看：金额为0 || VIP会员 || 报课成功（payState == 1）
     */
    public static boolean isPayCourse(CoursePo coursePo) {
        // The checks short-circuit left to right, so free courses never read the VIP preference; a
        // null coursePo throws.
        return coursePo.getPrice() <= 0 || Preference.isVIP() || coursePo.getPayState() == 1;
    }

    /**
     * 直播是否可以观看：金额为0 || VIP会员 || 已支付（isPay == 1）
     */
    public static boolean isPayLive(LivePo livePo) {
        return livePo.getPrice() <= 0 || Preference.isVIP() || livePo.getIsPay() == 1;
    }

    /**
     * 发布时间距现在多久：刚刚、N分钟前、N小时前、N天前，超过30天显示日期
     */
    public static String getBeforeString(Context context, Date date) {
        return getBeforeString(context, date.getTime());
    }

    public static String getBeforeString(Context context, long time) {
        // A time in the future gives a negative diff, which falls into the first branch and shows
        // 刚刚.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates: 119 seconds gives 1分钟前, and 59 min 59 s gives 59分钟前.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // From 30 days on, the absolute date is shown instead of a relative age.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 视频长度（秒）转为 "分:秒"，满一小时为 "时:分:秒"，如 "125" 显示为 "02:05"
     */
    public static String getVideoLengthString(String length) {
        long seconds;
        try {
            // Whitespace is trimmed, so " 125 " parses; a null length throws inside the try and
            // comes back as null.
            seconds = Long.parseLong(length.trim());
        } catch (Exception e) {
            // 不是秒数时原样显示
            return length;
        }
        long hour = seconds / 3600;
        // For 3725 seconds: hour 1, minute 3725 % 3600 / 60 = 2, second 5, giving 01:02:05; unlike
        // MediaController.generateTime, the input is seconds and the hours are padded.
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    /**
     * 时间（毫秒）格式化为 "yyyy-MM-dd HH:mm"
     */
    public static String getPubTimeString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
