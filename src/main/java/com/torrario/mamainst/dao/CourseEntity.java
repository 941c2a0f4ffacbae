/*
 * Plain data holder for one cached home-page course row, written and read by CourseEntityDao.
 * Every numeric field is a primitive, so none can be null and each maps to a NOT NULL column; the
 * text fields may be null.
 */
package com.torrario.mamainst.dao;

/**
 * 首页课程（离线缓存），courseType 为所属类型；同一门课程可属于几个类型，所以这张表没有主键
 * greenDAO 实体，对应表 "COURSE_ENTITY"
 */
public class CourseEntity {

    /**
     * Not a table key: the same value can appear in several rows, one per courseType, and the
     * database never assigns it.
     */
    private long id;
    /**
     * The row's type; CourseEntityDao finds and deletes rows by this value.
     */
    private int courseType;
    private String title;
    private String teacherName;
    /**
     * Stored as REAL, so it is written and read back as a double.
     */
    private double price;
    private int clickNum;
    private String intro;
    private String cover;
    /**
     * Kept as a plain int in a NOT NULL column; its values are not checked here.
     */
    private int payState;
    private int schedule;
    private String state;
    private int supportNum;
    private long teacherId;

    public CourseEntity() {
    }

    /**
     * The argument order follows the table's column order, which CourseEntityDao.readEntity
     * depends on when it calls this constructor.
     */
    public CourseEntity(long id, int courseType, String title, String teacherName, double price, int clickNum, String intro, String cover, int payState, int schedule, String state, int supportNum, long teacherId) {
        this.id = id;
        this.courseType = courseType;
        this.title = title;
        this.teacherName = teacherName;
        this.price = price;
        this.clickNum = clickNum;
        this.intro = intro;
        this.cover = cover;
        this.payState = payState;
        this.schedule = schedule;
        this.state = state;
        this.supportNum = supportNum;
        this.teacherId = teacherId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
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

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }
}
