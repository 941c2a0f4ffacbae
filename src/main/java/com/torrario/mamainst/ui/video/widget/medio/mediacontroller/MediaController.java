/*
 * A playback control bar that connects a play/pause button, a seek bar and current/total time
 * labels to the MediaPlayerControl given to setMediaPlayer. All timing runs through one
 * main-looper Handler: show() posts a progress refresher that reposts itself every half second
 * while the bar is visible and playing, plus a fade-out task that calls hide(). A drag on the seek
 * bar stops the refresher and keeps the bar up until the finger lifts. hide() cancels both tasks.
 * The child views exist only after inflation from XML, because onFinishInflate is not called when
 * the view is built in code; the fields then stay null and the null checks leave an empty view.
 */
package com.torrario.mamainst.ui.video.widget.medio.mediacontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrario.mamainst.R;

import java.util.Locale;

/**
 * 视频控制条：播放/暂停按钮、进度条（0~1000）和时间，放在布局里使用。
 * 布局加载完成时把 {@link #makeControllerView()} 的视图加入自身；
 * show() 显示后过一段时间自动隐藏，显示和隐藏时回调监听器。
 */
public class MediaController extends FrameLayout {

    /**
     * Auto-hide delay in milliseconds, used by show(), by a pause-button tap and at the end of a
     * drag.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Milliseconds between progress refreshes while playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayerControl mPlayer;
    private View mAnchor;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ImageButton mPauseButton;
    /**
     * True between show and hide; it gates the visibility change and the listener callbacks, so
     * each fires once per transition.
     */
    private boolean mShowing;
    /**
     * True while a finger is on the seek bar; setProgress skips updates then, so the thumb is not
     * pulled back to the playback position mid-drag.
     */
    private boolean mDragging;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;
    /**
     * Bound to the main looper so posted tasks touch views on the UI thread; removeCallbacks in
     * show and hide only works because every post goes through this one instance.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            // Reposts only while not dragging, visible and playing; once playback pauses or the
            // bar hides, the loop ends and the next show() starts it again.
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View root = makeControllerView();
        addView(root);
        initControllerView(root);
        // Starting with mShowing false means the first show() makes the bar visible and fires
        // onShown.
        mShowing = false;
        setVisibility(GONE);
    }

    /**
     * 创建控制条视图，子类可以替换布局
     */
    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes of the XML root are ignored; addView then gives
        // it default FrameLayout params, which match the parent in both directions.
        return inflate.inflate(R.layout.media_controller, null);
    }

    private void initControllerView(View root) {
        mPauseButton = (ImageButton) root.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPauseResume();
                    // Each tap restarts the auto-hide countdown, so the bar stays up for another
                    // DEFAULT_TIMEOUT after every toggle.
                    show(DEFAULT_TIMEOUT);
                }
            });
        }
        mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            mProgress.setMax(1000);
            mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress() moves the bar programmatically with fromUser false; those
                    // calls are ignored, so only user drags seek.
                    if (!fromUser || mPlayer == null) return;
                    // Scales the 0–1000 thumb to the duration, multiplying first in long
                    // arithmetic: progress 250 on a 200000 ms clip seeks to 50000 ms.
                    long position = mPlayer.getDuration() * progress / 1000L;
                    mPlayer.seekTo(position);
                    if (mCurrentTime != null) mCurrentTime.setText(generateTime(position));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mDragging = true;
                    // A one-hour timeout keeps the bar visible for the whole drag, and removing
                    // the refresher stops it fighting the thumb.
                    show(3600000);
                    mHandler.removeCallbacks(mShowProgress);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mDragging = false;
                    // show() reposts the refresher, which now keeps running because mDragging is
                    // false, and restores the normal hide delay.
                    show(DEFAULT_TIMEOUT);
                }
            });
        }
        mEndTime = (TextView) root.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) root.findViewById(R.id.mediacontroller_time_current);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setAnchorView(View view) {
        mAnchor = view;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * 显示控制条，timeout 毫秒后自动隐藏，0 表示一直显示
     */
    public void show(int timeout) {
        // Only the hidden-to-shown transition changes visibility and calls onShown; repeated calls
        // just refresh the display and reset the timers.
        if (!mShowing) {
            setVisibility(VISIBLE);
            if (mPauseButton != null) mPauseButton.requestFocus();
            mShowing = true;
            if (mShownListener != null) mShownListener.onShown();
        }
        setProgress();
        updatePausePlay();
        // Removing before posting keeps a single refresher loop, however often show is called.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        // With timeout 0, no fade-out is posted and the earlier one has just been removed, so the
        // bar stays until hide().
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        // Both tasks are cancelled even when already hidden, so no pending fade-out or refresh
        // runs after hide.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (mShowing) {
            setVisibility(GONE);
            mShowing = false;
            if (mHiddenListener != null) mHiddenListener.onHidden();
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are set explicitly, because enabling or disabling the FrameLayout does not
        // pass down to its child views.
        if (mPauseButton != null) mPauseButton.setEnabled(enabled);
        if (mProgress != null) mProgress.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * 进度条，范围 0~1000
     */
    public SeekBar getPlayerSeekBar() {
        return mProgress;
    }

    private void setProgress() {
        // During a drag, the seek listener writes the current time label itself.
        if (mPlayer == null || mDragging) return;
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // A zero or negative duration leaves the thumb where it is but still updates both labels.
        // The 1000L forces long math: 30000 ms of 120000 ms gives 250.
        if (mProgress != null && duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        if (mEndTime != null) mEndTime.setText(generateTime(duration));
        if (mCurrentTime != null) mCurrentTime.setText(generateTime(position));
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) return;
        // The platform pause icon shows while playing, and the play icon otherwise.
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * 毫秒转成 mm:ss，一小时以上为 h:mm:ss
     */
    public static String generateTime(long position) {
        // Truncates to whole seconds and does not pad the hours: 3725000 ms gives 1:02:05, and
        // 125000 ms gives 02:05.
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();
    }
}
