/*
 * Mutable holder for one cached teacher row with a nullable id, text fields and two primitives.
 * isLike and likeNum cannot be null, so a new object starts at false and 0 until they are set.
 */
package com.torrario.mamainst.dao;

/**
 * 导师（离线缓存）
 * greenDAO 实体，对应表 "TEACHER_ENTITY"
 */
public class TeacherEntity {

    /**
     * Null until an insert assigns the row id.
     */
    private Long id;
    private String name;
    private String picUrl;
    private String intro;
    private boolean isLike;
    private int likeNum;
    private String message;

    public TeacherEntity() {
    }

    /**
     * Sets every field at once in declaration order; id may be null for a row not yet stored.
     */
    public TeacherEntity(Long id, String name, String picUrl, String intro, boolean isLike, int likeNum, String message) {
        this.id = id;
        this.name = name;
        this.picUrl = picUrl;
        this.intro = intro;
        this.isLike = isLike;
        this.likeNum = likeNum;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean getIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
