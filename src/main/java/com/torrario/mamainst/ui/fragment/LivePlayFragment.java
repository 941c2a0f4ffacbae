/*
 * Drives one live-stream player screen: it picks which overlay to show from the current LivePo and
 * starts an IjkVideoView only when the stream is payable, paid and shared. Data arrives through
 * setLivePo, which may run before the views exist, so initData is called from both setLivePo and
 * onCreateView. Each onStart runs resetView and then dealWithPlayLogic, and onStop stops and
 * releases the player, so playback restarts whenever the page becomes visible. Vertical drags on
 * the video change music-stream volume unless the screen is locked. Player callbacks for prepare,
 * buffering and error toggle the spinner, controller and prompt layout.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.store.LiveSharePreference;
import com.torrario.mamainst.ui.video.listener.OnVideoViewScrollListener;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.BaseMediaController;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.LiveMediaController;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.PercentUtils;
import com.torrario.mamainst.utils.ShareUtils;
import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * <p/>
 * 职责: 用于播放直播视频
 */
public class LivePlayFragment extends Fragment implements OnVideoViewScrollListener, View.OnClickListener, BaseMediaController.OnVisibilityChangedListener {

    private static final String TAG = "LivePlayFragment";
    private IjkVideoView mVideoView;
    private LiveMediaController mMediaController;
    private ProgressBar mVideoProgressBar;
    private View mScrollControllerVolumeLayout;
    private TextView mVolumeTextView;

    private AudioManager mAudioManager;
    /**
     * Cached maximum of the music stream; onScroll uses it as the upper clamp and as the base of
     * the percentage text.
     */
    private int mMaxVolume;

    private LivePo livePo;

    private View mVideoLayout;//播放的根布局（播放布局）

    private View landscapeLockScreenView;  //横屏模式下的锁屏图标
    private View landscapeTitleBar; //横屏模式下的标题

    private View promoteLayout; // 用于数据为空异常提示

    private View liveNotStartLayout;//直播还未开始

    private View shareLayout;//直播未分享

    private View tvLandscapeBack;//横屏返回按钮按钮

    /**
     * Keeps setVideoPath to one call per live: set when a path is given, cleared only by setLivePo
     * when a LivePo with a different id arrives.
     */
    private boolean isSetLiveUrl;//是否已设置直播地址
    private TextView tvLandscapeLiveName;//横屏模式下直播的名称
    private TextView tvLandscapeCurrentTime;

    /**
     * While true, onScroll ignores every drag; onClick toggles it and resetView clears it on each
     * onStart.
     */
    private boolean isLockScreen; //判断是否屏幕已经锁住

    private static final int play_state_idle = 0; //空闲状态
    private static final int play_state_preparing = 1; //准备播放中
    private static final int play_state_prepared = 2; //准备播放完成
    private static final int play_state_playing = 3; //播放中
    private static final int play_state_complete = 4; //播放完成
    private static final int play_state_pause_not_pay = 5; //直播未支付
    private static final int play_state_error = -2; //播放错误
    private static final int play_state_pause = -3; //直播暂停
    private static final int play_state_not_share = -4; //直播未分享
    private static final int play_state_not_start = -5; //直播未开始
    private static final int play_state_live_end = -6; //直播已经结束
    /**
     * Written by resetView, dealWithPlayLogic and the retry click, but only read by the retry
     * click, which refuses to replay once it equals play_state_live_end.
     */
    private int mPlayState = play_state_idle;// 播放的状态
    private TextView tvLiveNotStart;
    private TextView tvLiveTime;//某某某 今天 ，明天 星期几 开始播放
    private TextView tvRetryPlay;//重新播放视频——video error时可见
    private TextView tvPromoteMessage;//异常数据提示消息
    private TextView tvShare;
    private boolean isShare; //是否已经分享

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View groupView = inflater.inflate(R.layout.fragment_live_play, null);
        KLog.v(TAG, "call onCreateView ");

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        initView(groupView);
        // Applies a LivePo that setLivePo received before the views existed, when initData had
        // skipped it.
        initData();
        return groupView;
    }


    /**
     * 页面可见时重置视图并处理播放逻辑
     */
    @Override
    public void onStart() {
        super.onStart();
        KLog.v(TAG, "call onStart ");
        // resetView runs first so that every overlay starts hidden and dealWithPlayLogic then
        // shows only the one for the current case.
        resetView();
        dealWithPlayLogic();
    }

    /**
     * 播放逻辑<br/>
     * 1、直播是否结束<br/>
     * 2、直播是否开始<br/>
     * 3、直播是否支付、是否分享
     */
    public void dealWithPlayLogic() {
        // With no LivePo nothing is shown and the state stays idle.
        if (livePo != null) {
            if (livePo.getLiveType() == 3) {
                KLog.v(TAG, "call onStart 直播已经结束");
                tvPromoteMessage.setText(R.string.live_end_text); //直播已经结束
                promoteLayout.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);
                mPlayState = play_state_live_end;
            } else {
                // Only an empty link URL with a live type other than 2 reaches the pay and share
                // checks; any other case (a non-empty link URL, or type 2) is shown as not yet
                // started.
                if (TextUtils.isEmpty(livePo.getLinkUrl()) && livePo.getLiveType() != 2) { // 直播未结束
                    if (CourseUtils.isPayLive(livePo)) {//已支付直播
                        if (LiveSharePreference.isShare(livePo.getId())) {//已分享
                            // Guards against setting the same path again on every onStart, since
                            // onStop releases the player but keeps this flag.
                            if (!isSetLiveUrl) {
                                KLog.v(TAG, "call onStart set live url");
                                isSetLiveUrl = true;
                                mVideoView.setVideoPath(livePo.getLiveUrl());
                            }
                            KLog.v(TAG, "call onStart start play live");
                            mVideoProgressBar.setVisibility(View.VISIBLE);
                            mPlayState = play_state_playing;
                            mVideoView.start();
                        } else {
                            //未分享
                            KLog.v(TAG, "call onStart 直播未分享");
                            shareLayout.setVisibility(View.VISIBLE);
                            mVideoProgressBar.setVisibility(View.GONE);
                            mPlayState = play_state_not_share;
                        }
                    } else {
                        KLog.v(TAG, "call onStart 直播未支付");
                        //直播未支付
                        tvPromoteMessage.setText(R.string.live_not_pay_text); //未支付直播
                        promoteLayout.setVisibility(View.VISIBLE);
                        tvRetryPlay.setVisibility(View.GONE);
                        mVideoProgressBar.setVisibility(View.GONE);
                        mPlayState = play_state_pause_not_pay;
                    }
                } else {
                    KLog.v(TAG, "call onStart 直播未开始");
                    // Fills the not-started text by passing the start time, formatted by
                    // CourseUtils.getPubTimeString, into the live_time_start_play string resource.
                    tvLiveTime.setText(getString(R.string.live_time_start_play, CourseUtils.getPubTimeString(livePo.getStartTime())));
                    liveNotStartLayout.setVisibility(View.VISIBLE);
                    mVideoProgressBar.setVisibility(View.GONE);
                    mPlayState = play_state_not_start;
                }
            }
        }
    }

    /**
     * Hides every overlay and the controller but leaves the progress bar alone, because each
     * branch of dealWithPlayLogic sets it itself; the retry text is made visible here and only the
     * not-paid branch hides it again.
     */
    public void resetView() {
        //1、设置播放为非锁屏状态
        isLockScreen = false;
        //切换到空闲状态
        mPlayState = play_state_idle;

        tvRetryPlay.setVisibility(View.VISIBLE);
        promoteLayout.setVisibility(View.GONE); //数据为空异常隐藏
        liveNotStartLayout.setVisibility(View.GONE);  //直播还没有开始？隐藏
        landscapeTitleBar.setVisibility(View.GONE); //横屏标题隐藏
        shareLayout.setVisibility(View.GONE); //分享隐藏
        mScrollControllerVolumeLayout.setVisibility(View.GONE);
        landscapeLockScreenView.setVisibility(View.GONE);
        mMediaController.setVisibility(View.GONE);//隐藏底部控制栏
    }

    public void setLivePo(LivePo livePo) {
        if (livePo != null) {
            // 换了直播：新直播的地址还没设置
            if (this.livePo != null && this.livePo.getId() != livePo.getId()) {
                isSetLiveUrl = false;
            }
            this.livePo = livePo;
            initData();
        }
    }

    /**
     * 设置横屏title视图
     */
    private void initData() {
        // Views are null until initView runs and resources need an attached fragment, so an early
        // call is skipped and repeated from onCreateView.
        if (livePo != null && tvLandscapeLiveName != null && isAdded()) {
            tvLandscapeLiveName.setText(livePo.getTitle());
            mMediaController.setWatcherNum(livePo.getWatchNumber());
        }
    }

    private void initView(View rootView) {
        //0、视频播放布局，无数据时异常提示布局
        tvLandscapeBack = rootView.findViewById(R.id.iv_landscape_back);
        tvLandscapeBack.setOnClickListener(this);
        mVideoLayout = rootView.findViewById(R.id.video_view_layout);
        promoteLayout = rootView.findViewById(R.id.promote_layout);
        tvPromoteMessage = (TextView) rootView.findViewById(R.id.tv_promote_message);
        tvRetryPlay = (TextView) rootView.findViewById(R.id.tv_retry_play);
        tvRetryPlay.setOnClickListener(this);
        //1、 还没有开始直播
        liveNotStartLayout = rootView.findViewById(R.id.live_not_start_layout);
        tvLiveNotStart = (TextView) rootView.findViewById(R.id.txt_live_not_start);
        tvLiveTime = (TextView) rootView.findViewById(R.id.txt_live_start_time);

        //2、分享功能布局
        shareLayout = rootView.findViewById(R.id.share_layout);
        tvShare = (TextView) rootView.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(this);
        //2、直播控制布局
        tvLandscapeCurrentTime = (TextView) rootView.findViewById(R.id.txt_current_time);
        tvLandscapeLiveName = (TextView) rootView.findViewById(R.id.txt_landscape_video_name); //获取横屏标题
        landscapeTitleBar = rootView.findViewById(R.id.landscape_video_title_bar); //标题
        landscapeLockScreenView = rootView.findViewById(R.id.landscape_iv_lock);
        //2、1滑动音量控制布局
        mVolumeTextView = (TextView) rootView.findViewById(R.id.txt_scroll_controller_volume);
        mVideoProgressBar = (ProgressBar) rootView.findViewById(R.id.video_view_progress_bar);
        mScrollControllerVolumeLayout = rootView.findViewById(R.id.scroll_controller_layout);

        //3、视频播放相关
        mVideoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        mMediaController = (LiveMediaController) rootView.findViewById(R.id.media_controller);

        // The controller reports show and hide to visibilityChanged and also controls the
        // landscape title bar and lock view.
        mMediaController.setOnVisibilityChangedListener(this);//设置播放控制布局显示、隐藏监听
        mMediaController.addLandscapeView(landscapeTitleBar); //全屏时的顶部事件
        mMediaController.setLockView(landscapeLockScreenView);//锁屏view

        mVideoView.setOnViewScrollerListener(this);//设置视频播放器滑动事件

        mVideoView.setMediaController(mMediaController);//设置播放器视频显示布局
        //播放准备完成
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Once prepared, the loading spinner gives way to the controller.
                mVideoProgressBar.setVisibility(View.GONE);
                mMediaController.show();
                mMediaController.setVisibility(View.VISIBLE);
            }
        });
        // 简单地缓冲显示，视频播放动画
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                KLog.v(TAG, "call IMediaPlayer.OnInfoListener onInfo what : " + what);
                // The spinner is shown for buffering only while the player is playing, and hidden
                // at buffer end only if it is still visible.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mp.isPlaying()) {
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                    }
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mp.isPlaying() && mVideoProgressBar.getVisibility() == View.VISIBLE) {
                        mVideoProgressBar.setVisibility(View.GONE);
                    }
                }
                // Returning true marks every info event as handled.
                return true;
            }
        });

        //当播放发生错误
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                KLog.v(TAG, "call onError ");
                // Shows the error text in the prompt layout; the retry text inside it stays
                // visible because resetView made it visible.
                tvPromoteMessage.setText(R.string.video_message_video_play_err);
                promoteLayout.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);
                return false;
            }
        });

        // Loads the native player libraries; the profile started here is ended in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig; any other
        // orientation value changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortrait();
        }
    }

    private void onPortrait() {
        // Portrait height comes from a dimension resource, the lock icon is hidden and the
        // controller is unlocked.
        mVideoLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.video_view_portrait_height);
        landscapeLockScreenView.setVisibility(View.GONE);
        mMediaController.setIsLock(false);
        //隐藏控制布局头
        landscapeTitleBar.setVisibility(View.GONE);

    }

    private void onLandscape() {
        // Landscape lets the video layout fill its parent and shows the lock icon and title bar.
        mVideoLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        landscapeLockScreenView.setVisibility(View.VISIBLE);
        //显示控制布局头
        landscapeTitleBar.setVisibility(View.VISIBLE);
    }

    ////-------------------------------------声明周期-START--------------------------------------------////

    /**
     * 页面不可见时停止播放并释放播放器
     */
    @Override
    public void onStop() {
        super.onStop();
        KLog.v(TAG, "onStop");
        if (mVideoView != null) {
            // stopPlayback is called only while playing, but release and stopBackgroundPlay always
            // run.
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.v(TAG, "onDestroy");
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        // Ends the native profile begun in initView.
        IjkMediaPlayer.native_profileEnd();
    }

    ////-------------------------------------声明周期-END--------------------------------------------////

    @Override
    public void onScroll(boolean isOrientationHorizontal, int total, float distance, int type) {
        // Only vertical drags on an unlocked screen change the volume; horizontal drags do nothing
        // here.
        if (!isLockScreen && !isOrientationHorizontal) {
            //屏幕像素密度
            float density = getResources().getDisplayMetrics().density;
            // One volume step per three density-independent pixels: with density 2 and a distance
            // of 30 px, 30 / 6 gives 5 steps; the int cast truncates, so a drag under 6 px gives
            // 0.
            int deltaV = (int) (distance / (3 * density));
            // 当前音量
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Type 0 marks the start of a drag, so the text shows the volume before any change.
            if (type == 0) {
                //开始滑动的时候
                mVolumeTextView.setText(PercentUtils.getPerson(currentVolume, mMaxVolume));
            }
            //判断控制布局是否显示
            if (mScrollControllerVolumeLayout.getVisibility() == View.GONE) {
                mScrollControllerVolumeLayout.setVisibility(View.VISIBLE);
            }
            int newVolume = currentVolume + deltaV;
            // Clamps to the range 0 to the maximum: a current volume of 13 plus 5 steps with a
            // maximum of 15 gives 18, then 15.
            newVolume = newVolume > mMaxVolume ? mMaxVolume : newVolume < 0 ? 0 : newVolume;
            // Flags 0 changes the volume without showing the system volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            // 显示
            mVolumeTextView.setText(PercentUtils.getPerson(newVolume, mMaxVolume));
        }
    
    }

    @Override
    public void scrollEnd(boolean isOrientationHorizontal) {
        // The volume overlay is hidden only after a vertical drag and only if it is showing.
        if (!isOrientationHorizontal &&
                mScrollControllerVolumeLayout.getVisibility() == View.VISIBLE) {
            mScrollControllerVolumeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.landscape_iv_lock:
                // Toggles the lock, passes it to the controller and swaps the icon to match.
                isLockScreen = !isLockScreen;
                mMediaController.setIsLock(isLockScreen);
                if (isLockScreen) {
                    landscapeLockScreenView.setBackgroundResource(R.drawable.btn_video_play_lock);

                } else {
                    landscapeLockScreenView.setBackgroundResource(R.drawable.btn_video_play_unlock);

                }
                break;
            case R.id.tv_share:
                // Sharing needs an attached activity and loaded data; it passes the title, teacher
                // name and id.
                if (getActivity() != null && livePo != null) {
                    String courseTitle = livePo.getTitle();
                    String teacherName = livePo.getTeacherName();
                    ShareUtils.shareLiveUrl(getContext(), courseTitle, teacherName, livePo.getId());
                }
                break;
            case R.id.iv_landscape_back:
                if (getActivity() != null) {
                    // The landscape back button forces portrait orientation.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.tv_retry_play://重新播放
                // Retry uses getLiveUrl and does not repeat the pay and share checks of
                // dealWithPlayLogic; it does nothing once the live has ended or when the URL is
                // empty.
                if (play_state_live_end != mPlayState) {
                    if (livePo != null && !TextUtils.isEmpty(livePo.getLiveUrl())) {
                        if (!isSetLiveUrl) {
                            isSetLiveUrl = true;
                            mVideoView.setVideoPath(livePo.getLiveUrl());
                        }
                        mPlayState = play_state_playing;
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                        mVideoView.start();
                    } else {
                        KLog.v(TAG, "call retry click , but livePo or liveUrl is empty.");
                    }
                }
        }
    }


    /**
     * 因为横屏控制的title显示和隐藏时间与底部控制栏一直 ，所以该方法在底部控制栏显示和隐藏时同时调用
     *
     * @param show ： true： 控制栏显示
     */
    @Override
    public void visibilityChanged(boolean show) {
        // The landscape clock is refreshed only when the controller appears, so it shows the time
        // of the last show.
        if (show) {
            tvLandscapeCurrentTime.setText(getCurrentHHmm());
        }
    }

    private String getCurrentHHmm() {
        // A 24-hour hour:minute pattern, so a quarter past two in the afternoon shows as 14:15.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
       return sdf.format(new Date());
    }


}
