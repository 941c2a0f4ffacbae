/*
 * Describes one course, its teacher, price, payment state, view count and study progress, and
 * implements Parcelable so a course can travel in an Intent or Bundle. BannerPo also carries one.
 * The twelve fields are written by writeToParcel and read back by the Parcel constructor in one
 * fixed order.
 */
package com.torrario.mamainst.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程
 */
public class CoursePo implements Parcelable {
    private long id;//课程id
    private String title;//课程标题
    private String teacherName;//导师名称
    private long teacherId;//导师id
    private String intro;//课程简介
    private double price;//价格，小于等于0为免费
    /**
     * An int rather than a boolean, and only the value 1 means paid, so test for 1 instead of
     * non-zero.
     */
    private int payState;//支付状态，1为已支付
    private int clickNum;//观看人数
    private String cover;//封面
    private int schedule;//学习进度（百分比）
    private String state;//课程状态
    private int supportNum;//点赞数

    /**
     * Explicit because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public CoursePo() {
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

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is long, String, String, long, String, double, int, int, String, int, String,
        // int, and the Parcel constructor must read exactly this sequence. A Parcel has no field
        // names, so swapping a pair such as teacherId and intro would make each read the other's
        // bytes.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.teacherName);
        dest.writeLong(this.teacherId);
        dest.writeString(this.intro);
        dest.writeDouble(this.price);
        dest.writeInt(this.payState);
        dest.writeInt(this.clickNum);
        dest.writeString(this.cover);
        dest.writeInt(this.schedule);
        dest.writeString(this.state);
        dest.writeInt(this.supportNum);
    }

    /**
     * Mirrors writeToParcel line for line; any change to one side must be made on the other.
     */
    protected CoursePo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.teacherName = in.readString();
        this.teacherId = in.readLong();
        this.intro = in.readString();
        this.price = in.readDouble();
        this.payState = in.readInt();
        this.clickNum = in.readInt();
        this.cover = in.readString();
        this.schedule = in.readInt();
        this.state = in.readString();
        this.supportNum = in.readInt();
    }

    /**
     * Android finds this through the public static field named CREATOR when unparceling.
     */
    public static final Creator<CoursePo> CREATOR = new Creator<CoursePo>() {
        @Override
        public CoursePo createFromParcel(Parcel source) {
            return new CoursePo(source);
        }

        @Override
        public CoursePo[] newArray(int size) {
            // Gives an array of nulls of the requested size for Parcel to fill.
            return new CoursePo[size];
        }
    };
}
