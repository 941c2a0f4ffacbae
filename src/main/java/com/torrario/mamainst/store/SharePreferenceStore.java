/*
 * Reads and writes user profile, login and video-playback settings in the SharedPreferences file
 * named by SHARE_PREFERENCE_FILE_NAME. Each setter puts one value into an editor created once in
 * the constructor and commits it. Each getter reads the same key back with a fixed default.
 */
package com.torrario.mamainst.store;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceStore {

    public static final String SHARE_PREFERENCE_FILE_NAME = "motherCollege";
    private static final String KEY_ALLOW_PLAY_VIDEO_AT_NOT_WIFI = "allowPlayVideoAtNotWifi";
    private static final String KEY_AUTO_PLAY_VIDEO = "autoPlayVideo";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_SIGN_NAME = "signName";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_EMAIL = "email";
    private SharedPreferences sharedPreferences;
    private static final String KEY_AVATAR_URL = "avatar_url";
    /**
     * A single editor is shared by every setter of this instance, and each commit writes whatever
     * the editor currently holds.
     */
    private SharedPreferences.Editor editor;
    private static final String KEY_IS_PAID_MEMBER = "isPaidMember";

    /**
     * Opens the file in MODE_PRIVATE, so it is private to this app, and prepares the editor that
     * all setters use.
     */
    public SharePreferenceStore(Context context) {
        super();
        sharedPreferences = context.getSharedPreferences(SHARE_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setIsPaidMember(boolean isPaidMember) {
        editor.putBoolean(KEY_IS_PAID_MEMBER, isPaidMember);
        // commit writes to disk synchronously and returns whether it succeeded, but every setter
        // here ignores that result.
        editor.commit();
    }

    /**
     * Defaults to false when the flag has never been saved.
     */
    public boolean getIsPaidMember() {
        return sharedPreferences.getBoolean(KEY_IS_PAID_MEMBER, false);
    }

    public void setAvatarUrl(String url) {
        editor.putString(KEY_AVATAR_URL, url);
        editor.commit();
    }

    public String getAvatarUrl() {
        // Every string getter returns an empty string, not null, when its key is absent.
        return sharedPreferences.getString(KEY_AVATAR_URL, "");
    }

    public void setEmail(String email) {
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public String getEmail() {
        return sharedPreferences.getString(KEY_EMAIL, "");
    }

    public void setNickname(String nickname) {
        editor.putString(KEY_NICKNAME, nickname);
        editor.commit();
    }

    public String getNickname() {
        return sharedPreferences.getString(KEY_NICKNAME, "");
    }

    public void setGender(String gender) {
        editor.putString(KEY_GENDER, gender);
        editor.commit();
    }

    public String getGender() {
        return sharedPreferences.getString(KEY_GENDER, "");
    }

    public void setPassword(String password) {
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public String getPassword() {
        return sharedPreferences.getString(KEY_PASSWORD, "");
    }

    public void setToken(String token) {
        // getToken reads this value back, and its empty-string default means no token has been
        // saved.
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public String getToken() {
        return sharedPreferences.getString(KEY_TOKEN, "");
    }

    public void setUserSignName(String signName) {
        editor.putString(KEY_SIGN_NAME, signName);
        editor.commit();
    }

    public String getUserSignName() {
        return sharedPreferences.getString(KEY_SIGN_NAME, "");
    }

    public void setPhone(String phone) {
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }

    public String getPhone() {
        return sharedPreferences.getString(KEY_PHONE, "");
    }

    public void setAutoPlayVideo(boolean autoPlayVideo) {
        editor.putBoolean(KEY_AUTO_PLAY_VIDEO, autoPlayVideo);
        editor.commit();

    }

    public boolean getAutoPlayVideo() {
        // Defaults to true, so autoplay is on until it is set to false.
        return sharedPreferences.getBoolean(KEY_AUTO_PLAY_VIDEO, true);

    }

    public void setAllowPlayVideoAtNotWifi(boolean allowPlayVideoAtNotWifi) {
        editor.putBoolean(KEY_ALLOW_PLAY_VIDEO_AT_NOT_WIFI, allowPlayVideoAtNotWifi);
        editor.commit();

    }

    public boolean getAllowPlayVideoAtNotWifi() {
        // Defaults to false, so playing video away from Wi-Fi stays off until it is allowed
        // explicitly.
        return sharedPreferences.getBoolean(KEY_ALLOW_PLAY_VIDEO_AT_NOT_WIFI, false);

    }

}
