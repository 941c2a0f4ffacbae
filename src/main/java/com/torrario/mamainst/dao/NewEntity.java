/*
 * Mutable holder for one cached row with a nullable id and title and url text, which NewEntityDao
 * builds and refreshes for the NEW_ENTITY table.
 */
package com.torrario.mamainst.dao;

/**
 * 头条新闻（离线缓存）
 * greenDAO 实体，对应表 "NEW_ENTITY"
 */
public class NewEntity {

    /**
     * Stays null until the DAO writes back the row id after insert.
     */
    private Long id;
    private String title;
    private String url;

    public NewEntity() {
    }

    public NewEntity(Long id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
