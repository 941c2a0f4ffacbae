package com.torrario.mamainst.ui.video.listener;

public interface OnVideoViewScrollListener {

    void onScroll(boolean isLeft, int type, float distance, int windowsHeight);

    void scrollEnd(boolean isLeft);
}
