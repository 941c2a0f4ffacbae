/*
 * Callback that receives the new screen orientation as a Configuration landscape or portrait
 * constant.
 */
package com.torrario.mamainst.ui.video.listener;

public interface OnOrientationChangedListener {

/**
 * 屏幕方向改变回调
 * @param changedOrientation {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}.
 */
    void onOrientationChanged(int changedOrientation);
}
