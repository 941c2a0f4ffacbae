/*
 * Wraps an ijkplayer instance in a FrameLayout with a SurfaceView and tracks two states:
 * mCurrentState, what the player is doing, and mTargetState, what the caller asked for. start and
 * seekTo calls made before preparation finishes only record the target or mSeekWhenPrepared, and
 * the prepared listener applies them later. Touches go through a GestureDetector that toggles the
 * controller on a tap and reports single-direction scroll gestures, each ended by scrollEnd on
 * finger up or cancel. The surface callbacks attach or detach the display whenever both the
 * surface and the player exist, whichever is created first.
 */
package com.torrario.mamainst.ui.video.widget.medio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.torrario.mamainst.ui.video.listener.OnVideoViewScrollListener;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.IMediaController;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.MediaController;
import com.socks.library.KLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放视图：用 ijkplayer 播放一个地址，画面显示在 SurfaceView 上。
 * 准备好之前调用的 start()、seekTo() 在准备完成后执行；点击切换控制条，
 * 横向滑动和竖向滑动交给 {@link OnVideoViewScrollListener}。
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * The normal path runs IDLE, PREPARING, PREPARED and then PLAYING, PAUSED or
     * PLAYBACK_COMPLETED. ERROR comes from a failure, and IDLE comes back after release or stop.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String mPath;
    private IMediaPlayer mMediaPlayer;
    private int mCurrentState = STATE_IDLE;
    /**
     * Holds what the caller last asked for, so that a start() made before preparation takes effect
     * in onPrepared.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Position in ms to seek to once the player is prepared, where 0 means no pending seek.
     */
    private long mSeekWhenPrepared;
    /**
     * Null until the surface exists and again after it is destroyed. openVideo and surfaceCreated
     * both check it, so the display is set whichever of the two comes first.
     */
    private SurfaceHolder mSurfaceHolder;
    private IMediaController mMediaController;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OnVideoViewScrollListener mOnViewScrollerListener;

    private GestureDetector mGestureDetector;
    /**
     * Gesture state: whether a scroll is in progress, its direction (locked at the first event),
     * and the running event index passed to the listener.
     */
    private boolean isScrolling;
    private boolean isScrollHorizontal;
    private int mScrollIndex;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                // Covers a player opened before the surface existed.
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                // Detaches the display so that the player does not draw to a destroyed surface.
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector report the later tap and scroll events
                // of the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleMediaControlsVisibility();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mOnViewScrollerListener == null) return false;
                if (!isScrolling) {
                    isScrolling = true;
                    // The direction is fixed from the first scroll event, and ties count as
                    // horizontal. Later movement along the other axis is still reported on this
                    // axis.
                    isScrollHorizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                    mScrollIndex = 0;
                }
                // 向右、向上为正
                if (isScrollHorizontal) {
                    // The detector's distance is previous position minus current position. For
                    // example, a finger moving 12px right gives distanceX -12, which is reported
                    // as +12.
                    mOnViewScrollerListener.onScroll(true, getWidth(), -distanceX, mScrollIndex++);
                } else {
                    mOnViewScrollerListener.onScroll(false, getHeight(), distanceY, mScrollIndex++);
                }
                return true;
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first. The end of a scroll is detected here, because
        // GestureDetector has no callback for lifting the finger after a scroll.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isScrolling) {
            isScrolling = false;
            if (mOnViewScrollerListener != null) mOnViewScrollerListener.scrollEnd(isScrollHorizontal);
        }
        return handled || super.onTouchEvent(event);
    }

    private void toggleMediaControlsVisibility() {
        if (mMediaController == null) return;
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A new path drops any seek still pending from the previous video.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (mPath == null) return;
        // Frees any previous player but keeps mTargetState, so a start() requested earlier still
        // applies after preparation.
        release(false);
        try {
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setDataSource(mPath);
            if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous, and the state becomes PLAYING only when
            // mPreparedListener calls start().
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            KLog.w(TAG, "Unable to open content: " + mPath + ", " + e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Open failures go through mErrorListener like a playback error, which hides the
            // controller and forwards the error to the outer listener.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // The controller stays disabled until the player is prepared, and mPreparedListener
            // then enables it.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setMediaController(IMediaController controller) {
        // The previous controller is hidden so that it does not stay on screen after being
        // replaced.
        if (mMediaController != null) mMediaController.hide();
        mMediaController = controller;
        attachMediaController();
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mMediaController != null) mMediaController.setEnabled(true);
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
            // The state is already PREPARED, so seekTo here seeks right away and clears the
            // pending value. start then follows only if start() was requested earlier.
            long seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) seekTo(seekToPosition);
            if (mTargetState == STATE_PLAYING) start();
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // After completion isPause() is false, so AbsVideoActivity's onResume does not restart
            // a finished video.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) mMediaController.hide();
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            KLog.w(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) mMediaController.hide();
            // The error counts as handled only if an outer listener exists and returns true.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnViewScrollerListener(OnVideoViewScrollListener l) {
        mOnViewScrollerListener = l;
    }

    private boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, the only states in which the
        // player is started, paused, queried or seeked directly.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // The target is recorded even when the player cannot play yet, so onPrepared starts
        // playback later.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Checking isPlaying keeps a completed or already paused player from being marked PAUSED.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * 是否处于暂停状态
     */
    public boolean isPause() {
        // True only after pause() actually paused a playing player. Completed, preparing and
        // released players do not count as paused.
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        // Returns -1 before preparation, and AbsVideoActivity uses this to ignore swipes until the
        // duration is known.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Before preparation the seek is only stored, and onPrepared runs it.
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            try {
                // stop can throw if the player never reached a stoppable state. The exception is
                // logged and release still runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                KLog.w(TAG, "stop: " + e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * 释放播放器
     * @param clearTargetState 是否同时清除目标状态
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            // openVideo passes false so that a pending start survives reopening, while a full
            // teardown passes true.
            if (clearTargetState) mTargetState = STATE_IDLE;
        }
    }

    /**
     * 进入后台：这里没有后台播放服务，播放器留在视图上，由调用者暂停
     */
    public void enterBackground() {
        if (mMediaController != null) mMediaController.hide();
    }

    /**
     * 停止后台播放：没有后台播放服务，释放仍在的播放器
     */
    public void stopBackgroundPlay() {
        // Clears the target state as well, so the next opened video does not start until start()
        // is called.
        release(true);
    }
}
