/*
 * One home-screen banner: an image to show, plus link, linkType and objectId describing what a tap
 * should open, and an attached CoursePo.
 */
package com.torrario.mamainst.data;

/**
 * 广告
 */
public class BannerPo {
    private long id;//广告id
    private long objectId;//关联对象id
    private String imageUrl;//图片
    private String link;//链接
    /**
     * Held as a String even though the codes are digits, so it must be compared as text.
     */
    private String linkType;//链接类型，0/course课程，1/live/2/3直播，4、5网页，6导师
    /**
     * Has no setter, so it is only filled by code that writes the field directly and is otherwise
     * null.
     */
    private CoursePo coursePo;//关联的课程

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public CoursePo getCoursePo() {
        return coursePo;
    }
}
