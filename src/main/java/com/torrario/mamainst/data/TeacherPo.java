/*
 * A teacher as shown in lists and profiles: id, name, intro, avatar, follower count, followed flag
 * and latest post, each with a getter and setter. Several fields share names with TEACHER_ENTITY
 * columns (name, intro, isLike, likeNum, message), while the avatar is called cover here.
 */
package com.torrario.mamainst.data;

/**
 * 导师
 */
public class TeacherPo {
    private long id;//导师id
    private String name;//姓名
    private String intro;//简介
    private String cover;//头像
    private int likeNum;//关注人数
    private boolean isLike;//是否已关注
    private String message;//导师动态

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Changing isLike does not touch likeNum, so a follow or unfollow must update both; for
     * example, following with likeNum 10 means setting it to 11.
     */
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
