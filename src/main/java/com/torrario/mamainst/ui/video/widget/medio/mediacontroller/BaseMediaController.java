/*
 * Media controller that keeps two sets of extra views, one for portrait and one for landscape, and
 * shows or hides the set matching the current configuration whenever show() or hide() runs. An
 * orientation button found after inflation asks the hosting Activity to flip orientation. In
 * landscape, the lock flag reduces show() to revealing only the lock view. Views passed to
 * showOnce stay visible until the next hide(), which hides them and forgets them. An optional
 * listener is told true after a full show and false after every hide.
 */
package com.torrario.mamainst.ui.video.widget.medio.mediacontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.torrario.mamainst.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 最基本的MediaController
 * 它实现了横竖屏两套布局，并提供了切换横竖屏的按钮
 */
public class BaseMediaController extends MediaController implements IMediaController {

    private Context mContext;
    private ImageButton mOrientationButton;

    private boolean isLock;                                                 // 是否处于锁定状态

    /**
     * Views registered here are toggled only by show() and hide(); adding one does not change its
     * visibility.
     */
    private List<View> mPortraitViewList = new LinkedList<>();          // 需要独立处理ui的集合，竖屏
    private List<View> mLandscapeViewList = new LinkedList<>();         // 需要独立处理ui的集合，横屏

    private View mLockView;                                                 //锁定屏幕的按钮

    private OnVisibilityChangedListener mOnVisibilityChangedListener;
    //只显示一次的关闭的视图
    private ArrayList<View> mShowOnceArray = new ArrayList<>();

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseMediaController(Context context) {
        this(context, null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mOrientationButton = (ImageButton) findViewById(R.id.mediacontroller_ib_orientation);
        // The inflated layout must contain mediacontroller_ib_orientation; otherwise the lookup
        // gives null and setting the listener throws.
        mOrientationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-Activity context the button does nothing.
                if (mContext instanceof Activity) {
                    // Landscape flips to portrait; any other value, including undefined, requests
                    // landscape.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        //横屏锁定时只显示锁定按钮
        if (isLandscape() && isLock) {
            setLockViewVisibility(VISIBLE);
            return;
        }
        super.show();
        // 根据当前屏幕状态切换布局
        if (isLandscape()) {
            setLandscapeViewVisibility(VISIBLE);
            //锁定按钮也要设置
            setLockViewVisibility(VISIBLE);
        }
        // The two checks are separate, so with an undefined orientation neither set is touched.
        if (isPortrait()) {
            setPortraitViewVisibility(VISIBLE);
        }

        if (mOnVisibilityChangedListener != null) {
            mOnVisibilityChangedListener.visibilityChanged(true);
        }
    }

    @Override
    public void hide() {
        super.hide();

        if (isLandscape()) {
            setLandscapeViewVisibility(GONE);
        }
        if (isPortrait()) {
            setPortraitViewVisibility(GONE);
        }
        //锁定按钮设置隐藏
        setLockViewVisibility(GONE);
        for (View view : mShowOnceArray) {
            view.setVisibility(GONE);
        }
        // Cleared so each showOnce view is hidden by exactly one later hide() and is not touched
        // again afterwards.
        mShowOnceArray.clear();

        if (mOnVisibilityChangedListener != null) {
            mOnVisibilityChangedListener.visibilityChanged(false);
        }
    }

    private void setLockViewVisibility(int visibility) {
        if (mLockView != null) {
            mLockView.setVisibility(visibility);
        }
    }

    @Override
    protected View makeControllerView() {
        View mRoot;
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent view; the returned root is not attached here.
        mRoot = inflate.inflate(R.layout.media_controller, null);
        return mRoot;
    }

    /**
     * 当前是否是横屏
     */
    public boolean isLandscape() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * 当前是否是竖屏
     */
    public boolean isPortrait() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * 需要手动控制显示和隐藏的view
     */
    protected void setPortraitViewVisibility(int visibility) {
        for (View view : mPortraitViewList) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 需要手动控制显示和隐藏的view
     */
    protected void setLandscapeViewVisibility(int visibility) {
        for (View view : mLandscapeViewList) {
            view.setVisibility(visibility);
        }
    }


    /**
     * 添加竖屏时的视图
     */
    public void addPortraitView(View view) {
        mPortraitViewList.add(view);
    }

    /**
     * 添加横屏时的视图
     */
    public void addLandscapeView(View view) {
        mLandscapeViewList.add(view);
    }

    /**
     * 设置锁定屏幕的按钮view
     */
    public void setLockView(View lockView) {
        mLockView = lockView;
    }

    /**
     * 是否处于锁定状态
     */
    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * 显示隐藏只出现一次
     */
    @Override
    public void showOnce(@NonNull View view) {
        mShowOnceArray.add(view);
        view.setVisibility(VISIBLE);
        // show() is dispatched dynamically, so a subclass override such as VideoMediaController's
        // can return early, leaving the view visible and queued for the next hide().
        show();
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        mOnVisibilityChangedListener = onVisibilityChangedListener;
    }

    public interface OnVisibilityChangedListener {
        void visibilityChanged(boolean isShowing);
    }
}
