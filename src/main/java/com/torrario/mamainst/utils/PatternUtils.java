package com.torrario.mamainst.utils;

import java.util.regex.Pattern;

/**
 * 登录名的格式
 */
public class PatternUtils {

    /**
     * 手机号：1开头的11位数字
     */
    public static final Pattern patternNumber = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 邮箱
     */
    public static final Pattern patternMailbox = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
}
