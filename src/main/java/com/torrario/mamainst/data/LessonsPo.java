/*
 * Holds one lesson's image, name and progress percent, filled through its three setters; it
 * exposes no getters.
 */
package com.torrario.mamainst.data;

/**
 * 我的课时
 */
public class LessonsPo {
    private String imgUrl;//图片
    private String lessonsName;//课时名称
    private int progress;//学习进度（百分比）

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLessonsName(String lessonsName) {
        this.lessonsName = lessonsName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
