/*
 * Base for video screens that plays one address through IjkVideoView and limits how far a viewer
 * who has not paid can go. setContentView binds the layout's video view, controller and progress
 * bar and installs the player listeners. start(url) then loads the address and puts the controller
 * on limitedPlayer, whose start and seek consult the not-paid flag and checkIfCanScrollForward.
 * Horizontal swipes are accumulated in onScroll and applied in scrollEnd through the same check.
 * The lifecycle methods pause, resume or release the player while respecting the manual and
 * not-paid pause flags.
 */
package com.torrario.mamainst.ui.video;

import android.content.res.Configuration;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.BaseActivity;
import com.torrario.mamainst.ui.video.listener.OnVideoViewScrollListener;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.MediaController;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.VideoMediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放界面的基类：布局里的视频视图（video_view）、控制器（media_controller）和加载圈（video_view_progress_bar）
 * 在 setContentView 时绑定；子类通过钩子处理播放完成、横竖屏、未付费暂停和拖动前进的限制。
 */
public abstract class AbsVideoActivity extends BaseActivity implements OnVideoViewScrollListener {
    protected IjkVideoView mVideoView;
    protected VideoMediaController mMediaController;
    protected View mVideoProgressBar;
    /**
     * Once pauseIfNotPaidMember sets this flag, it blocks limitedPlayer.start, swipe seeking and
     * automatic resume. Nothing in this class clears it.
     */
    protected boolean isPauseAsNotPaid; // 因未付费而暂停

    private boolean isManualPause; // 用户或子类主动暂停，回到前台时不自动续播
    /**
     * Target position in milliseconds, built up over one swipe gesture. It is seeded from the
     * current position at the gesture's first event and applied in scrollEnd.
     */
    private long mScrollPosition;

    /**
     * 控制器的播放键和进度条经此：未付费暂停后不再续播；前进超出子类允许的范围时不跳转，改为未付费暂停
     */
    private final MediaController.MediaPlayerControl limitedPlayer = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            // After a not-paid pause this returns without doing anything, so the controller's play
            // button has no effect.
            if (!isPauseAsNotPaid) mVideoView.start();
        }

        @Override
        public void pause() {
            mVideoView.pause();
        }

        @Override
        public long getDuration() {
            return mVideoView.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mVideoView.getCurrentPosition();
        }

        @Override
        public void seekTo(long pos) {
            seekIfAllowed(pos);
        }

        @Override
        public boolean isPlaying() {
            return mVideoView.isPlaying();
        }
    };

    /**
     * Subclasses must call this with a layout containing video_view, media_controller and
     * video_view_progress_bar. The three fields stay null until then, and every later method
     * relies on them.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mMediaController = (VideoMediaController) findViewById(R.id.media_controller);
        mVideoProgressBar = findViewById(R.id.video_view_progress_bar);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnViewScrollerListener(this);
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Hides the loading indicator and shows the controls as soon as the stream is
                // ready.
                mVideoProgressBar.setVisibility(View.GONE);
                mMediaController.show();
            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                onPlayComplete();
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mVideoProgressBar.setVisibility(View.GONE);
                // Returning false leaves the error reported as unhandled through IjkVideoView's
                // internal error listener.
                return false;
            }
        });
    }

    /**
     * 播放一个地址
     */
    protected void start(String url) {
        // Clears any earlier manual pause so that onResume can resume the new video. The not-paid
        // flag is left as it is.
        setIsManualPause(false);
        mVideoView.setVideoPath(url);
        // This must come after setVideoPath, because opening the video reattaches the controller
        // to the view itself. An earlier call would be overwritten, and the controller would drive
        // the view without these limits.
        mMediaController.setMediaPlayer(limitedPlayer);
        // Called before preparation finishes, so IjkVideoView only records the playing target and
        // starts playback once the player is prepared.
        mVideoView.start();
    }

    protected void setVideoTitle(String title) {
        // 控制器没有标题栏：标题写在视频视图的内容描述上
        mVideoView.setContentDescription(title);
    }

    protected void setIsManualPause(boolean isManualPause) {
        this.isManualPause = isManualPause;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses through the view directly without setting isManualPause, so onResume treats this
        // pause as automatic and may restart playback.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a pause caused by onPause. A manual pause, a not-paid pause, or a player
        // that is not paused (for example still preparing or completed) is left alone.
        if (mVideoView != null && mVideoView.isPause() && !isManualPause && !isPauseAsNotPaid) {
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Stops and frees the native player so that it does not outlive the screen.
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controller is told the new orientation before the subclass hooks run.
        mMediaController.onOrientationChanged(newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        } else {
            onPortrait();
        }
    }

    @Override
    public void onScroll(boolean isHorizontal, int total, float distance, int scrollIndex) {
        // Vertical swipes and swipes after a not-paid pause are ignored. Swipes before the
        // duration is known are ignored too, because getDuration returns -1 until the player is
        // prepared.
        if (!isHorizontal || isPauseAsNotPaid) return;
        long duration = mVideoView.getDuration();
        if (duration <= 0) return;
        // scrollIndex is 0 on the first event of each gesture, so the accumulator restarts from
        // the current playback position.
        if (scrollIndex == 0) {
            mScrollPosition = mVideoView.getCurrentPosition();
        }
        // 3dp = 1秒
        mScrollPosition += (long) (distance / (getResources().getDisplayMetrics().density * 3)) * 1000L;
        // The value is clamped to [0, duration] so that the later seek stays within the video.
        if (mScrollPosition > duration) mScrollPosition = duration;
        else if (mScrollPosition < 0) mScrollPosition = 0;
    }

    @Override
    public void scrollEnd(boolean isHorizontal) {
        // The same conditions as in onScroll are checked again, because the not-paid flag or the
        // player state may have changed during the gesture.
        if (!isHorizontal || isPauseAsNotPaid || mVideoView.getDuration() <= 0) return;
        seekIfAllowed(mScrollPosition);
    }

    private void seekIfAllowed(long position) {
        // Only forward moves are checked, so a seek backwards or to the current position always
        // goes through. A rejected forward seek pauses as not paid instead of moving.
        if (position > mVideoView.getCurrentPosition() && !checkIfCanScrollForward(position)) {
            pauseIfNotPaidMember();
        } else {
            mVideoView.seekTo(position);
        }
    }

    /**
     * 当前视频播放完成
     */
    protected void onPlayComplete() {
    }

    /**
     * Landscape and portrait hooks run after the controller has handled the orientation change,
     * and they are empty by default.
     */
    protected void onLandscape() {
    }

    protected void onPortrait() {
    }

    /**
     * 非付费用户到达免费观看的范围时暂停
     */
    protected void pauseIfNotPaidMember() {
        // Also marks the pause as manual and tells the controller, so that onResume,
        // limitedPlayer.start and swipe seeking all stop restarting playback.
        mVideoView.pause();
        setIsManualPause(true);
        isPauseAsNotPaid = true;
        mMediaController.setPauseAsNotPaid(true);
    }

    /**
     * 是否允许向前拖动到该位置
     */
    protected boolean checkIfCanScrollForward(long mScrollPosition) {
        // Allows every position by default, so the not-paid limit applies only in subclasses that
        // override this.
        return true;
    }
}
