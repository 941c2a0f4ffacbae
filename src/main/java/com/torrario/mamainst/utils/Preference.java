/*
 * Static wrapper over the default SharedPreferences, looked up on every call. Typed getters and
 * putters sit beside user helpers: putUserPo writes the login fields in one batch, clearData
 * removes USER_KEYS on logout, and putCoursePo stores a course as Gson JSON. Writes use apply(),
 * so later reads see them at once and they reach disk asynchronously.
 */
package com.torrario.mamainst.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.UserPo;

/**
 * The app's settings and the logged-in user, in the default SharedPreferences.
 */
public class Preference {

    /**
     * Keys removed by clearData; the list includes password and isOtherLogin, which putUserPo does
     * not write, while keys such as coursePo survive logout.
     */
    private static final String[] USER_KEYS = {"token", "user_id", "phone", "password", "nickname",
            "avatarUrl", "intro", "sex", "is_vip", "isOtherLogin"};

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(HdApplication.getInstance());
    }

    public static String getString(String key) {
        // Missing keys read as the empty string rather than null.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        // Missing keys read as 0. user_id is stored with putLong, so it must be read here: the
        // typed SharedPreferences getters throw ClassCastException on a type mismatch.
        return getPreferences().getLong(key, 0);
    }

    public static String getToken() {
        return getString("token");
    }

    public static String getPhone() {
        return getString("phone");
    }

    public static boolean isVIP() {
        return getBoolean("is_vip", false);
    }

    /**
     * 登录、注册成功后保存用户信息
     */
    public static void putUserPo(UserPo userPo) {
        // One editor and one apply cover all fields, so they land in memory together.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("token", userPo.getToken());
        editor.putLong("user_id", userPo.getId());
        editor.putString("phone", userPo.getPhone());
        editor.putString("nickname", userPo.getNickname());
        editor.putString("avatarUrl", userPo.getAvatarUrl());
        editor.putString("intro", userPo.getIntro());
        editor.putString("sex", userPo.getSex());
        editor.putBoolean("is_vip", userPo.isVip());
        editor.apply();
    }

    /**
     * 保存最近观看的课程（JSON）
     */
    public static void putCoursePo(CoursePo coursePo) {
        // A new Gson on each call; with Gson's defaults, null fields are left out of the JSON.
        putString("coursePo", new Gson().toJson(coursePo));
    }

    /**
     * 退出登录：清除用户信息，保留设置
     */
    public static void clearData() {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
