/*
 * Plain data holder for one cached activity row, written and read by ActiveEntityDao.
 */
package com.torrario.mamainst.dao;

/**
 * 线下活动（离线缓存）
 * greenDAO 实体，对应表 "ACTIVE_ENTITY"
 */
public class ActiveEntity {

    /**
     * Boxed so it can stay null before insert; the DAO then leaves the key unbound and afterwards
     * stores the new row id here.
     */
    private Long id;
    private String title;
    private String intro;
    private String picUrl;

    public ActiveEntity() {
    }

    public ActiveEntity(Long id, String title, String intro, String picUrl) {
        this.id = id;
        this.title = title;
        this.intro = intro;
        this.picUrl = picUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
