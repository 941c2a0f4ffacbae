/*
 * Plain data holder for one cached home-page banner, written and read by BannerEntityDao.
 */
package com.torrario.mamainst.dao;

/**
 * 首页广告（离线缓存）
 * greenDAO 实体，对应表 "BANNER_ENTITY"
 */
public class BannerEntity {

    /**
     * Boxed so it can stay null before insert, which lets SQLite choose the row id.
     */
    private Long id;
    /**
     * A primitive, so it is never null: a banner where it was never set stores 0, which fits the
     * NOT NULL column.
     */
    private long objectId;
    private String imageUrl;
    private String link;
    /**
     * Free text with no check of its own; the DAO stores whatever string is here, or NULL.
     */
    private String linkType;

    public BannerEntity() {
    }

    public BannerEntity(Long id, long objectId, String imageUrl, String link, String linkType) {
        this.id = id;
        this.objectId = objectId;
        this.imageUrl = imageUrl;
        this.link = link;
        this.linkType = linkType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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
}
