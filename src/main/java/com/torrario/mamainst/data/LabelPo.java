/*
 * A course label with id, title and image URL, each with a plain getter and setter and no other
 * behaviour.
 */
package com.torrario.mamainst.data;

/**
 * 课程标签
 */
public class LabelPo {
    private long id;//标签id
    private String title;//标题
    private String imageUrl;//图片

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
