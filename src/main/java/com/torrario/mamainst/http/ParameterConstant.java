/*
 * Holds shared string constants for requests. Most are parameter key names such as account,
 * password and access_token. Others are fixed values: platform names, pay types, and numeric-text
 * codes for types of banner content.
 */
package com.torrario.mamainst.http;

/**
 * 参数变量
 */
public class ParameterConstant {

    /**
     * PASSWORD and PWD are separate keys, password and pwd, and so are NEWPASSWORD and NEWPWD, so
     * each endpoint must get the spelling it expects.
     */
    public final static String PASSWORD = "password";
    public final static String ACCOUNT = "account";
    public final static String PWD = "pwd";
    public final static String TYPE = "type";
    public final static String CODES = "codes";
    public final static String ACCESS_TOKEN = "access_token";
    public final static String NICKNAME = "nickname";
    public final static String PHONE = "phone";
    public final static String LOGIN_NAME = "loginName";
    public final static String EMAIL = "email";
    public final static String IDENTIFY = "identify";
    public final static String PLATFORM = "platform";
    public final static String PHOTO = "photo";
    public final static String NEWPASSWORD = "newPassword";
    public final static String PLATFORM_QQ = "QQ";
    public final static String PLATFORM_STOCK = "stock";
    public final static String PLATFORM_WEIBO = "Weibo";
    public final static String PLATFORM_WEIXIN = "Weixin";
    public final static String VALIDATECODE = "validateCode";
    public final static String NEWPWD = "newPwd";

    public final static String PAY_TYPE_LIVE = "live";
    public final static String PAY_TYPE_COURSE = "onDemand";
    public final static String PAY_TYPE_VIP = "vip";

    //----h5用参数-----
    public final static String WAP_TYPE_BANNER_COURSE = "0";//显示内容类型
    /**
     * These codes are compared as text, so "1" matches but "01" does not.
     */
    public final static String WAP_TYPE_BANNER_LIVE = "1";
    public final static String WAP_TYPE_BANNER_VIP = "4";
    public final static String WAP_TYPE_BANNER_NEWS = "5";
    public final static String WAP_TYPE_BANNER_TEACHER = "6";
    public final static String WAP_TYPE_LIVE_PREVIEW = "100";
}
