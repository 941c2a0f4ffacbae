/*
 * One review the user wrote for a course, with title, cover, score, text and publish time; it
 * offers getters only, so its values can only arrive by writing the private fields directly.
 */
package com.torrario.mamainst.data;

/**
 * 我的评价
 */
public class CommentPo {
    private String title;//课程标题
    private long pubTime;//发布时间（毫秒）
    private int score;//评分
    private String content;//评价内容
    private String cover;//课程封面

    public String getTitle() {
        return title;
    }

    public long getPubTime() {
        return pubTime;
    }

    public int getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }
}
