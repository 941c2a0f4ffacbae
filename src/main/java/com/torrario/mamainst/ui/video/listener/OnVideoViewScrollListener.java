/*
 * Callback for scroll progress over a video view and for the end of a scroll.
 */
package com.torrario.mamainst.ui.video.listener;

public interface OnVideoViewScrollListener {

    void onScroll(boolean isOrientationHorizontal, int total, float distance, int scrollIndex);

    void scrollEnd(boolean isOrientationHorizontal);
}
