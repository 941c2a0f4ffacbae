/*
 * Plain data holder for one cached course category, written and read by CourseCategoryEntityDao.
 */
package com.torrario.mamainst.dao;

/**
 * 课程分类（离线缓存）
 * greenDAO 实体，对应表 "COURSE_CATEGORY_ENTITY"
 */
public class CourseCategoryEntity {

    /**
     * Boxed so it can stay null until insert, when SQLite assigns the row id.
     */
    private Long id;
    /**
     * A primitive, so it always has a value (0 when never set); the table column is NOT NULL to
     * match.
     */
    private long parentId;
    private String title;
    private String picUrl;

    public CourseCategoryEntity() {
    }

    public CourseCategoryEntity(Long id, long parentId, String title, String picUrl) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.picUrl = picUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
