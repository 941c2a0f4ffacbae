/*
 * The logged-in user: session token, id, phone, nickname, avatar, intro, sex and VIP flag, all
 * read-only through getters.
 */
package com.torrario.mamainst.data;

/**
 * 登录用户
 */
public class UserPo {
    private String token;//登录凭证
    private long id;//用户id
    private String phone;//手机号
    private String nickname;//昵称
    private String avatarUrl;//头像
    private String intro;//个人简介
    /**
     * A String, so compare it with "1" or "0" as text rather than as a number.
     */
    private String sex;//性别，1男，0女
    private boolean isVip;//是否是VIP

    public String getToken() {
        return token;
    }

    public long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getSex() {
        return sex;
    }

    public boolean isVip() {
        return isVip;
    }
}
