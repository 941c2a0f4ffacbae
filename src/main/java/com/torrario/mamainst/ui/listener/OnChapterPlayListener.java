/*
 * Callback given the chapter clicked in a course's chapter list, to play it.
 */
package com.torrario.mamainst.ui.listener;

import com.torrario.mamainst.data.CourseChapterPo;

/**
 * 当课程目录的章节被点击时回调
 */
public interface OnChapterPlayListener {
    void onChapterPlay(CourseChapterPo courseChapterPo);
}
