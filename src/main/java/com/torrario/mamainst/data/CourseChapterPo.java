/*
 * Describes one course chapter row that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. A parent row (type "0") groups child rows in childChapterList. A
 * child row (type "1") carries a play item: title, length, last play time and three video links of
 * different quality. writeToParcel and the Parcel constructor form a pair that must stay in step,
 * and CREATOR is how Android rebuilds an instance from a Parcel.
 */
package com.torrario.mamainst.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程章节
 */
public class CourseChapterPo implements Parcelable{
    public static final String CHAPTER_TYPE_PARENT = "0";
    public static final String CHAPTER_TYPE_CHILD = "1";

    /**
     * Kept as text, so compare it with equals against CHAPTER_TYPE_PARENT or CHAPTER_TYPE_CHILD
     * rather than as a number.
     */
    private String type;//父级标记，0为父，1为子
    private int itemId;//课程id
    private String title;//课程标题
    private String length;//长度
    @SerializedName("lastTime")
    private long lastTime;//最后一次播放的时间
    @SerializedName("url_s")
    private String sUrl;//标清链接
    @SerializedName("url_g")
    private String gUrl;//高清链接
    @SerializedName("url_h")
    private String hUrl;//超清链接

    private int index;
    private List<CourseChapterPo> childChapterList;
    /**
     * Never written to the Parcel, so a copy restored from a Parcel always starts unchecked,
     * whatever the sender held.
     */
    private boolean isChecked;//是否选中

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getsUrl() {
        return sUrl;
    }

    public void setsUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    public String getgUrl() {
        return gUrl;
    }

    public void setgUrl(String gUrl) {
        this.gUrl = gUrl;
    }

    public String gethUrl() {
        return hUrl;
    }

    public void sethUrl(String hUrl) {
        this.hUrl = hUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<CourseChapterPo> getChildChapterList() {
        return childChapterList;
    }

    public void setChildChapterList(List<CourseChapterPo> childChapterList) {
        this.childChapterList = childChapterList;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as type, itemId, title, index, length, lastTime, sUrl, hUrl, gUrl, then the
        // child list, and the Parcel constructor reads in exactly this order. Note that hUrl comes
        // before gUrl here, unlike the field order. A field added, removed or moved on one side
        // only shifts every later value into the wrong field on the other side.
        dest.writeString(this.type);
        dest.writeInt(this.itemId);
        dest.writeString(this.title);
        dest.writeInt(this.index);
        dest.writeString(this.length);
        dest.writeLong(this.lastTime);
        dest.writeString(this.sUrl);
        dest.writeString(this.hUrl);
        dest.writeString(this.gUrl);
        // Each child is itself a CourseChapterPo, so it is written as a Parcelable value and
        // rebuilt through CREATOR using the class loader passed to readList.
        dest.writeList(this.childChapterList);
    }

    public CourseChapterPo() {
    }

    protected CourseChapterPo(Parcel in) {
        this.type = in.readString();
        this.itemId = in.readInt();
        this.title = in.readString();
        this.index = in.readInt();
        this.length = in.readString();
        this.lastTime = in.readLong();
        this.sUrl = in.readString();
        this.hUrl = in.readString();
        this.gUrl = in.readString();
        // A fresh list is made before readList, which appends into the list it is given, so a
        // restored chapter always has a non-null child list, even when the sender's list was null.
        this.childChapterList = new ArrayList<>();
        in.readList(this.childChapterList, CourseChapterPo.class.getClassLoader());
    }

    public static final Creator<CourseChapterPo> CREATOR = new Creator<CourseChapterPo>() {
        @Override
        public CourseChapterPo createFromParcel(Parcel source) {
            return new CourseChapterPo(source);
        }

        @Override
        public CourseChapterPo[] newArray(int size) {
            return new CourseChapterPo[size];
        }
    };
}
