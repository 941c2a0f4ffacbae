/*
 * Wraps the chapter to be played; the no-argument constructor leaves it null, so receivers must
 * check getCourseChapterPo before use.
 */
package com.torrario.mamainst.events;

import com.torrario.mamainst.data.CourseChapterPo;

/**
 * 播放章节事件
 */
public class PlayEvent {
    private CourseChapterPo courseChapterPo;

    public PlayEvent() {

    }

    public PlayEvent(CourseChapterPo courseChapterPo) {
        this.courseChapterPo = courseChapterPo;
    }

    public CourseChapterPo getCourseChapterPo() {
        return courseChapterPo;
    }
}
