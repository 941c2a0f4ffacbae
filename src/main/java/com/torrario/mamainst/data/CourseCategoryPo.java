/*
 * Holds one course category as read from JSON through Gson, whose SerializedName annotations map
 * the keys id, pre_type_id, title and url_image onto the fields. Categories form a tree:
 * parentCatId refers to a parent's catId, and childCourseCategoryList holds the children, which
 * nothing in this class fills.
 */
package com.torrario.mamainst.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课程分类
 */
public class CourseCategoryPo {
    @SerializedName("id")
    private long catId;//分类id
    @SerializedName("pre_type_id")
    private long parentCatId;//父节点id
    @SerializedName("title")
    private String title;//标题
    @SerializedName("url_image")
    private String picUrl;//分类图像

    /**
     * Carries no annotation, so Gson would match it only by the field name itself; it stays null
     * until set.
     */
    private List<CourseCategoryPo> childCourseCategoryList;

    public CourseCategoryPo() {
    }

    /**
     * Takes int ids that widen into the long fields, so ids beyond int range can only be set
     * through the setters.
     */
    public CourseCategoryPo(int catId, int parentCatId, String title) {
        this.catId = catId;
        this.parentCatId = parentCatId;
        this.title = title;
    }

    public CourseCategoryPo(int catId, int parentCatId, String title, String picUrl) {
        this.catId = catId;
        this.parentCatId = parentCatId;
        this.title = title;
        this.picUrl = picUrl;
    }

    public long getCatId() {
        return catId;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public long getParentCatId() {
        return parentCatId;
    }

    public void setParentCatId(long parentCatId) {
        this.parentCatId = parentCatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CourseCategoryPo> getChildCourseCategoryList() {
        return childCourseCategoryList;
    }

    public void setChildCourseCategoryList(List<CourseCategoryPo> childCourseCategoryList) {
        this.childCourseCategoryList = childCourseCategoryList;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
