/*
 * Mutable holder for one label row: a nullable key plus title and image-address text.
 * LabelEntityDao builds it through the constructor and refreshes it through the setters.
 */
package com.torrario.mamainst.dao;

/**
 * 课程标签（离线缓存）
 * greenDAO 实体，对应表 "LABEL_ENTITY"
 */
public class LabelEntity {

    /**
     * Stays null until an insert, after which the DAO writes the SQLite row id into it.
     */
    private Long id;
    private String title;
    private String urlImage;

    public LabelEntity() {
    }

    public LabelEntity(Long id, String title, String urlImage) {
        this.id = id;
        this.title = title;
        this.urlImage = urlImage;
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

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
