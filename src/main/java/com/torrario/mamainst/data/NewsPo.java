/*
 * A headline item holding a numeric id, a title and the URL of its detail page, each with a plain
 * getter and setter.
 */
package com.torrario.mamainst.data;

/**
 * 头条新闻
 */
public class NewsPo {
    private long id;//新闻id
    private String title;//标题
    private String url;//详情地址

    public long getId() {
        return id;
    }

    public void setId(long id) {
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
