/*
 * Mutable holder for one cached live-session row. LiveEntityDao fills it from a cursor, and
 * callers fill it through the setters before insert. Among the non-text fields only id is boxed.
 * articleId, canWatch, endTime, isPay, teacherId and price are primitives, so a new object holds
 * 0, false or 0.0 in them, and those values are what gets stored if they are never set.
 */
package com.torrario.mamainst.dao;

/**
 * 直播（离线缓存）
 * greenDAO 实体，对应表 "LIVE_ENTITY"
 */
public class LiveEntity {

    /**
     * Null marks a row not yet inserted; the DAO assigns the row id after insert.
     */
    private Long id;
    private String title;
    private String cover;
    private String intro;
    private long articleId;
    /**
     * Stored in an integer column as 1 for true and 0 for false.
     */
    private boolean canWatch;
    private long endTime;
    /**
     * Kept as an int rather than a boolean, so any int value is stored and read back unchanged.
     */
    private int isPay;
    /**
     * Held as text, so the code neither checks nor converts it as a number.
     */
    private String watchNumber;
    private String teacherName;
    private long teacherId;
    private String state;
    private String reviewUrl;
    /**
     * Stored in a REAL column without rounding and read back as the same double.
     */
    private double price;
    private String liveUrl;

    public LiveEntity() {
    }

    /**
     * The argument order matches the column order that LiveEntityDao.readEntity passes cursor
     * values in.
     */
    public LiveEntity(Long id, String title, String cover, String intro, long articleId, boolean canWatch, long endTime, int isPay, String watchNumber, String teacherName, long teacherId, String state, String reviewUrl, double price, String liveUrl) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.intro = intro;
        this.articleId = articleId;
        this.canWatch = canWatch;
        this.endTime = endTime;
        this.isPay = isPay;
        this.watchNumber = watchNumber;
        this.teacherName = teacherName;
        this.teacherId = teacherId;
        this.state = state;
        this.reviewUrl = reviewUrl;
        this.price = price;
        this.liveUrl = liveUrl;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public boolean getCanWatch() {
        return canWatch;
    }

    public void setCanWatch(boolean canWatch) {
        this.canWatch = canWatch;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public String getWatchNumber() {
        return watchNumber;
    }

    public void setWatchNumber(String watchNumber) {
        this.watchNumber = watchNumber;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
}
