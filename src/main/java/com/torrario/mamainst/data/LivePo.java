/*
 * Describes one live broadcast: teacher, price, time window, state code, the page, live and replay
 * URLs, and payment and watch-permission flags. It implements Parcelable so it can be handed
 * between Android components. writeToParcel and the Parcel constructor move all nineteen fields in
 * one fixed order, with the boolean isCanWatch packed into a byte.
 */
package com.torrario.mamainst.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播
 */
public class LivePo implements Parcelable {
    private long id;//直播id
    private String title;//直播标题
    private String teacherName;//导师名称
    private long teacherId;//导师id
    private String teacherCover;//导师头像
    private String cover;//封面
    private String intro;//简介
    private double price;//价格，小于等于0为免费
    /**
     * startTime and endTime are both milliseconds, so the duration is endTime minus startTime; for
     * example, values 3600000 apart mean one hour.
     */
    private long startTime;//开始时间（毫秒）
    private long endTime;//结束时间（毫秒）
    private int liveType;//1直播中，2预告，3已结束
    private String linkUrl;//链接地址
    private String liveUrl;//直播地址
    private String reviewUrl;//回看地址
    /**
     * A String, not a number, so any arithmetic or sorting on it needs parsing first.
     */
    private String watchNumber;//观看人数
    /**
     * Payment uses an int where only 1 means paid, while watch permission is the separate boolean
     * isCanWatch. This class does not derive one from the other, so both must be set.
     */
    private int isPay;//是否已支付，1为已支付
    private long articleId;//文章id
    private boolean isCanWatch;//是否可以观看
    private String state;//直播状态

    public LivePo() {
    }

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

    public String getTeacherCover() {
        return teacherCover;
    }

    public void setTeacherCover(String teacherCover) {
        this.teacherCover = teacherCover;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * startTime, unlike endTime, has no setter; outside the Parcel constructor it can only be
     * filled by writing the field directly.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    /**
     * linkUrl is likewise read-only here.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    public String getWatchNumber() {
        return watchNumber;
    }

    public void setWatchNumber(String watchNumber) {
        this.watchNumber = watchNumber;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public boolean isCanWatch() {
        return isCanWatch;
    }

    public void setCanWatch(boolean isCanWatch) {
        this.isCanWatch = isCanWatch;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // Returns 0 since the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout, and the Parcel constructor reads it back field for
        // field. Inserting a field in only one of the two shifts every value after it; for
        // instance, an extra writeString before price would make the reader take string bytes as
        // the double.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.teacherName);
        dest.writeLong(this.teacherId);
        dest.writeString(this.teacherCover);
        dest.writeString(this.cover);
        dest.writeString(this.intro);
        dest.writeDouble(this.price);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.liveType);
        dest.writeString(this.linkUrl);
        dest.writeString(this.liveUrl);
        dest.writeString(this.reviewUrl);
        dest.writeString(this.watchNumber);
        dest.writeInt(this.isPay);
        dest.writeLong(this.articleId);
        // Stored as one byte, 1 for true and 0 for false; the constructor turns any non-zero byte
        // back into true.
        dest.writeByte(this.isCanWatch ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
    }

    protected LivePo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.teacherName = in.readString();
        this.teacherId = in.readLong();
        this.teacherCover = in.readString();
        this.cover = in.readString();
        this.intro = in.readString();
        this.price = in.readDouble();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.liveType = in.readInt();
        this.linkUrl = in.readString();
        this.liveUrl = in.readString();
        this.reviewUrl = in.readString();
        this.watchNumber = in.readString();
        this.isPay = in.readInt();
        this.articleId = in.readLong();
        this.isCanWatch = in.readByte() != 0;
        this.state = in.readString();
    }

    /**
     * Android locates this through the public static CREATOR field to rebuild LivePo objects and
     * arrays of them.
     */
    public static final Creator<LivePo> CREATOR = new Creator<LivePo>() {
        @Override
        public LivePo createFromParcel(Parcel source) {
            return new LivePo(source);
        }

        @Override
        public LivePo[] newArray(int size) {
            return new LivePo[size];
        }
    };
}
