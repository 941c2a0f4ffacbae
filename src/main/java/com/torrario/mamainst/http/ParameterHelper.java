/*
 * Builds the string-to-string parameter maps for each server call: verification code, login,
 * version check, third-party login, course categories, teacher list, password reset and
 * registration. Every method creates and returns a fresh HashMap, so a caller can change the
 * result without touching maps from other calls. Most builders put each argument as given, nulls
 * included. The course-category builder leaves out empty values, and the teacher-list builder
 * substitutes a default sort.
 */
package com.torrario.mamainst.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数组装类
 */
public class ParameterHelper {

    /**
     * 组装发送验证码参数Map
     *
     * @param loginName  Telephone
     * @param type       验证码类型
     */
    public static Map<String, String> getRequestValidCodeParameterMap(String loginName, String type) {
        // The email key is always sent with no value.
        Map<String, String> map = new HashMap<>();
        // The login name, phone or otherwise, always goes under the phone key.
        map.put("phone", loginName);
        map.put("email", "");
        map.put("type", type);
        return map;
    }

    /**
     * 登录
     */
    public static Map<String, String> getRequestLoginParameterMap(String name, String password) {
        Map<String, String> parameters = new HashMap<>();
        // A null name or password is stored as a null value, not left out.
        parameters.put("account", name);
        parameters.put("password", password);
        return parameters;
    }

    /**
     * 新版本检查
     */
    public static Map<String, String> getRequestNewVersionParameterMap(String phoneType) {
        Map<String, String> parameters = new HashMap<>();
        // The caller's phone type is sent under the generic type key.
        parameters.put("type", phoneType);
        return parameters;
    }

    /**
     * 其他第三方登陆 参数
     */
    public static Map<String, String> getRequestOtherLoginParameterMap(String platform, String accessToken, String nickName, String photoUrl) {
        Map<String, String> parameters = new HashMap<>();
        // All four values are stored unconditionally, so a missing nickname or photo URL still
        // produces its key with a null value.
        parameters.put("platform",platform);
        parameters.put("access_token",accessToken);
        parameters.put("nickname",nickName);
        parameters.put("photo", photoUrl);
        return parameters;
    }

    /**
     * 获取课程分类列表
     */
    public static Map<String, String> getRequestCategoryListParameterMap() {
        // The category list call sends no parameters, so the map stays empty.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Each argument is added only when TextUtils.isEmpty reports it non-empty, so null or "" drops
     * the key entirely; for example ("0", "10", null, "") yields {start=0, number=10}. pageSize
     * goes under start and pageNum under number.
     */
    public static Map<String, String> getRequestCourseCategoryParameterMap(String pageSize, String pageNum, String category, String sequence){
        Map<String,String> params = new HashMap<>();
        if(!TextUtils.isEmpty(pageSize))
            params.put("start",pageSize);
        if(!TextUtils.isEmpty(pageNum))
            params.put("number",pageNum);
        if(!TextUtils.isEmpty(category))
            params.put("category",category);
        if(!TextUtils.isEmpty(sequence))
            params.put("sequence",sequence);
        return params;
    }

    /**
     * 查询老师
     */
    public static Map<String, String> getTeacherListParameterMap(int pageSize, int pageNum, String sequence) {
        Map<String, String> params = new HashMap<>();
        // The ints become strings by concatenation, so 20 gives "20", and negative values pass
        // through as they are.
        params.put("pagesize", pageSize + "");
        params.put("pagenum", pageNum + "");
        // A null or empty sequence falls back to "synthesis", so the sequence key is always
        // present.
        if (TextUtils.isEmpty(sequence))
            params.put("sequence", "synthesis");
        else
            params.put("sequence", sequence);
        return params;
    }

    /**
     * 获取忘记密码Request
     *
     * @param name            Telephone or Email
     * @param validCode       验证码
     * @param confirmPassword 新密码
     * @param isEmail         名称是否是邮箱
     */
    public static Map<String, String> getRequestForGetPwdParameterMap(String name, String validCode, String confirmPassword, boolean isEmail) {
        Map<String, String> params = new HashMap<>();

        // The phone number or email goes under account exactly as entered.
        params.put("account", name);
        params.put("validateCode", validCode);
        params.put("newPassword", confirmPassword);
        return params;
    }

    /**
     * 注册
     *
     * @param name             Telephone or Email
     * @param confirmPassword  密码
     * @param strEditCode      验证码
     */
    public  static Map<String,String> getRequestRegisterParameterMap(String name,String confirmPassword,String strEditCode){
        Map<String,String> params = new HashMap<>();
        params.put("account",name);
        params.put("password",confirmPassword);
        params.put("validateCode",strEditCode);
        // identify is fixed at "1" whatever the inputs.
        params.put("identify","1");
        return params;
    }
}
