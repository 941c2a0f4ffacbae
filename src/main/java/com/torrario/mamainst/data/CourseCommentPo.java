/*
 * One review shown under a course: reviewer name and avatar, text, publish time in milliseconds,
 * score and support count. Every field has a setter except supportNum, which is read-only once the
 * object is filled.
 */
package com.torrario.mamainst.data;

/**
 * 课程评价
 */
public class CourseCommentPo {
    private String authorName;//评价人
    private String content;//评价内容
    private long pubTime;//发布时间（毫秒）
    private String cover;//评价人头像
    private int score;//评分
    private int supportNum;//点赞数

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSupportNum() {
        return supportNum;
    }
}
