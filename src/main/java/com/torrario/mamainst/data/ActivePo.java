/*
 * Holds one offline event and implements Parcelable so it can be passed between Android components
 * in an Intent or Bundle. writeToParcel and the Parcel constructor must move the same eight fields
 * in the same order and types, and CREATOR is what Android calls to rebuild it.
 */
package com.torrario.mamainst.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 线下活动
 */
public class ActivePo implements Parcelable {
    private long id;//活动id
    private String title;//标题
    private String cover;//封面
    private String address;//地址
    private String dateTime;//活动时间
    private String type;//活动类型
    private double price;//价格，小于等于0为免费
    private String intro;//简介

    /**
     * Declared explicitly because adding the Parcel constructor removes Java's implicit
     * no-argument one.
     */
    public ActivePo() {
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAddress() {
        return address;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout, and the Parcel constructor reads the same
        // sequence. Reordering or adding a field here without the same change there shifts every
        // later read.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.address);
        dest.writeString(this.dateTime);
        dest.writeString(this.type);
        dest.writeDouble(this.price);
        dest.writeString(this.intro);
    }

    protected ActivePo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.cover = in.readString();
        this.address = in.readString();
        this.dateTime = in.readString();
        this.type = in.readString();
        this.price = in.readDouble();
        this.intro = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR; newArray only allocates a
     * null-filled array.
     */
    public static final Creator<ActivePo> CREATOR = new Creator<ActivePo>() {
        @Override
        public ActivePo createFromParcel(Parcel source) {
            return new ActivePo(source);
        }

        @Override
        public ActivePo[] newArray(int size) {
            return new ActivePo[size];
        }
    };
}
