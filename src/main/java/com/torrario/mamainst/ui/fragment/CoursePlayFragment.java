/*
 * Plays one course's chapter videos in an IjkVideoView and drives the controller, gesture,
 * payment, clarity and retry overlays around it. The hosting activity supplies the course through
 * onCourseLoad, and the chapter list arrives through onChapterList, which plays the first chapter.
 * Each play checks the network, builds a URL from the clarity flag and the payment status, starts
 * the player, and restarts a 500 ms polling task. That task pauses unpaid courses at 90 seconds
 * and updates subtitles. The listeners and lifecycle callbacks all share mPlayState, which decides
 * whether onStart resumes, whether gestures are ignored, and what happens when a chapter
 * completes.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.business.SimpleDataRequest;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.SubtitlePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.store.SharePreferenceStore;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.listener.OnBuyButtonClickListener;
import com.torrario.mamainst.ui.listener.OnChapterPlayListener;
import com.torrario.mamainst.ui.video.listener.OnVideoViewScrollListener;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.BaseMediaController;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.MediaController;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.VideoMediaController;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.MovieurlsUtils;
import com.torrario.mamainst.utils.NetWorkUtils;
import com.torrario.mamainst.utils.PercentUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.SubtitleParseUtils;
import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * @Description:
 * 视频播放视图片段，该片段提供视频过程的一系列控制布局。
 *     Note:这个片段使用前提是需要（{@link CoursePlayActivity}）和（{@link CourseChapterFragment}）
 *     这两个类是不可缺少的,都是为这个代码作事件分发作逻辑处理。
 */
public class CoursePlayFragment extends Fragment implements
        BaseMediaController.OnVisibilityChangedListener, OnVideoViewScrollListener,
        CoursePlayActivity.OnCoursePlayListener, CourseChapterFragment.OnPlayChapterVideoListener,
        View.OnClickListener,
        VideoMediaController.OnClaritySelectorListener, MediaController.OnShownListener, MediaController.OnHiddenListener{

    private static final String TAG = "CoursePlayFragment";
    /**
     * Values for mPlayState. onStart resumes the player in every state except play_state_pause and
     * play_state_pause_not_pay. Gestures are ignored only in play_state_pause_not_pay.
     */
    private static final int play_state_idle = 0;
    private static final int play_state_preparing = 1;
    private static final int play_state_prepared = 2;
    private static final int play_state_playing = 3;
    private static final int play_state_complete = 4;
    private static final int play_state_pause_not_pay = 5;
    private static final int play_state_pause = -3;
    private static final int play_state_pause_error = -2;
    /**
     * Free viewing limit in milliseconds, 90 * 1000 = 90000. isBeyondWatchLimit compares playback
     * positions against it.
     */
    private static final long Free_Watch_Time_Length = 90 * 1000;
    /**
     * Set by the player listeners, by pausePlayAndPromptUser and by onPause. resetView returns it
     * to play_state_idle.
     */
    private int mPlayState;
    /**
     * Read from SharePreferenceStore in onCreateView. It decides whether a mobile-data connection
     * plays directly or shows the continue prompt. A retry tap on mobile data sets it to true.
     */
    protected boolean isAllowMobileNetworkPlay;
    protected VideoMediaController mMediaController;
    private CoursePo mCoursePo;//当前课程
    private CourseChapterPo mCourseChapterPo;//当前观看的章节
    /**
     * Set by onChapterList. onCompletion searches it by reference to find the chapter that follows
     * the current one.
     */
    private List<CourseChapterPo> mCourseChapterList;
    protected IjkVideoView mVideoView;
    protected ProgressBar mVideoProgressBar;
    protected TextView tvPromptMessage;
    private TextView tvRightBottomPay;
    private TextView tvRetryPlay;
    protected DrawerLayout mDrawerLayout;
    private View centerPayLayout;
    private TextView tvSubtitle;
    private View bottomPayLayout;
    /**
     * Shown by onClaritySelectorClick. Hidden again when the controller is shown and after a
     * clarity is picked.
     */
    private View clarityLayout;
    /** 当前选中的清晰度标志*/
    private String mClarity;
    private TextView tvClarityH;
    private TextView tvClarityG;
    private TextView tvClarityS;
    private View retryLayout;
    /** 滚动控制布局 **/
    private ImageView mIconForwardImageView;
    private View mScrollControllerVolumeLayout;
    private TextView mVolumeTextView;
    private View mScrollerControllerProgressLayout;
    private TextView mVideoLengthTextView;
    private TextView mCurrentProgressTextView;

    private AudioManager mAudioManager;
    /** 横屏布局 **/
    private View landscapeBackButton;
    private TextView landscapeCurrentTimeTextView;
    private View landscapeLockScreenView;
    private TextView landscapeVideoNameTextView;
    private View landscapeVideoTitleLayout;
    private View landscapeChapterButton;
    /**
     * Toggled by the landscape lock button. While true, onScroll and scrollEnd return at once.
     */
    private boolean isLockScreen;
    /**当前观看的字幕列表**/
    private List<SubtitlePo> subtitlePoList;
    /**
     * Highest STREAM_MUSIC volume step. Volume gestures clamp to the range 0 to this value.
     */
    private int mMaxVolume;
    /**
     * Seek target in milliseconds, built up across one scroll gesture by onScroll. scrollEnd seeks
     * to it.
     */
    private long mScrollPosition;
    /**
     * Created with the fragment, so mProgressRunnable runs on the thread that created it. The
     * runnable still routes its view updates through runOnUiThread.
     */
    private Handler mProgressHandler = new Handler();
    private String mVideoPath = "http://baobab.wdjcdn.com/14562919706254.mp4";
    /**
     * Polling task that re-posts itself every 500 ms, even while the video is not playing. Only
     * removeCallbacks in playChapterVideo or onDestroy stops it, apart from the early return
     * further down.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            //未播放时稍后再检查
            if (mVideoView == null || !mVideoView.isPlaying()) {
                mProgressHandler.postDelayed(this, 500);
                return;
            }
            long currentPos = mVideoView.getCurrentPosition();
            // Example: an unpaid course at position 91000 ms gives 91000 >= 90000, so playback
            // pauses and the pay layout is shown. Because the task keeps running, this can repeat
            // every 500 ms while the position stays past the limit.
            if (mCoursePo != null && !CourseUtils.isPayCourse(mCoursePo) && isBeyondWatchLimit(currentPos)) {
                //非付费视图限制观看90秒钟，超过90秒钟提示用户选择付费视图
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pausePlayAndPromptUser();
                    }
                });
            }
            // This return skips the re-post below, so with no subtitle list the polling ends once
            // the limit is passed. With a subtitle list the polling continues.
            if (subtitlePoList == null && isBeyondWatchLimit(currentPos))return; //非付费视图在查找字幕前过滤
            // The text of the entry returned for the current position is shown in tvSubtitle. A
            // null result leaves the previous text in place.
            final SubtitlePo subtitlePo = SubtitleParseUtils.getSubtitlePo(subtitlePoList, currentPos);
            // getActivity() can be null after the fragment detaches, for example while the screen
            // rotates.
            if (subtitlePo != null && getActivity()!=null) {//手机横屏竖屏切换会导致崩溃
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvSubtitle.setText(subtitlePo.getContent());
                    }
                });
            }
            mProgressHandler.postDelayed(this, 500);
        }
    };
    private OnChapterPlayListener onChapterPlayListener;
    private boolean isFirstLoad = true;
    private OnBuyButtonClickListener mOnBuyButtonClickListener;
    private String mCannotPlayCause;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent. The returned view becomes the fragment's root.
        View groupView = inflater.inflate(R.layout.fragment_course_play, null);
        KLog.v(TAG, "call onCreateView");
        // Order matters here. resetView and setVideoMediaListener use the views that initView
        // looks up. isAllowMobileNetworkPlay must be read before any play attempt checks it.
        initView(groupView);
        resetView();
        setVideoMediaListener();
        initAudioManager();
        isAllowMobileNetworkPlay = new SharePreferenceStore(getContext()).getAllowPlayVideoAtNotWifi();
        return groupView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.v(TAG, "call onActivityCreated");
        // Called again from onCourseLoad, so whichever arrives last, the views or the course,
        // fills in the data.
        initData();
    }

    private void initData() {
        // Needs both a course and an attached fragment. If the course has not arrived yet,
        // onCourseLoad repeats this call later.
        if (mCoursePo==null || !isAdded())return;
        KLog.v(TAG, "call initData");
        // Clarity flag from the preference key "clarity", defaulting to "h". The same default is
        // used by getPlayUrlBy.
        mClarity = Preference.getString("clarity", "h");
        setSelectedClarityView(mClarity);
        //显示充值中心布局
        if (!CourseUtils.isPayCourse(mCoursePo)){
            final String rmbString = getResources().getString(R.string.rmb_price_text, CourseUtils.getDoubleString(mCoursePo.getPrice()));
            TextView tvPrice = centerPayLayout.findViewById(R.id.tv_price);
            tvPrice.setText(rmbString);
        }
        if (mCourseChapterPo != null){
            //默认横限时显示的播放视图的名称
            landscapeVideoNameTextView.setText(mCourseChapterPo.getTitle());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        KLog.v(TAG, "call onStart : "+ mPlayState);
        // A freshly created fragment is in play_state_idle and so calls start here. A
        // play_state_pause_not_pay pause is lifted only if CourseUtils now reports the course as
        // paid; then the chapter is reloaded through the network check.
        if (mPlayState != play_state_pause && mPlayState != play_state_pause_not_pay) {
            mVideoView.start();
        }else if (mPlayState == play_state_pause_not_pay &&
                CourseUtils.isPayCourse(mCoursePo)){
            playChapterVideoAfterCheckNetwork();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The else belongs to the inner if. The prepared, playing and pause states are rewritten
        // here on every pause: playing if the video is running and pause if not, so onStart knows
        // whether to resume.
        if (mPlayState == play_state_prepared || mPlayState == play_state_playing
                || mPlayState == play_state_pause)//视频正在播放
            if (mVideoView != null && mVideoView.isPlaying())
                mPlayState = play_state_playing;
            else
                mPlayState = play_state_pause;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mVideoView.enterBackground();
        }
    }

    private void initView(View groupView) {
        tvSubtitle = groupView.findViewById(R.id.tv_subtitle);
        clarityLayout = groupView.findViewById(R.id.clarity_layout);
        centerPayLayout = groupView.findViewById(R.id.center_pay_layout);
        mDrawerLayout = groupView.findViewById(R.id.drawer_layout);
        tvRightBottomPay = groupView.findViewById(R.id.txt_immediately_pay);
        retryLayout = groupView.findViewById(R.id.retry_layout);
        tvRetryPlay = groupView.findViewById(R.id.tv_retry_play);
        // One listener, this fragment, handles every clickable view. onClick tells them apart by
        // view id.
        tvRetryPlay.setOnClickListener(this);
        tvPromptMessage = groupView.findViewById(R.id.tv_video_msg);
        bottomPayLayout = groupView.findViewById(R.id.bottom_pay_layout);
        clarityLayout = groupView.findViewById(R.id.clarity_layout);
        tvClarityH = groupView.findViewById(R.id.txt_clarity_h);
        tvClarityG = groupView.findViewById(R.id.txt_clarity_l);
        tvClarityS = groupView.findViewById(R.id.txt_clarity_s);
        tvClarityH.setOnClickListener(this);
        tvClarityS.setOnClickListener(this);
        tvClarityG.setOnClickListener(this);
        //滚动手势布局
        mScrollControllerVolumeLayout = groupView.findViewById(R.id.scroll_controller_layout);
        mVolumeTextView = groupView.findViewById(R.id.txt_scroll_controller_volume);
        mScrollerControllerProgressLayout = groupView.findViewById(R.id.scroll_controller_progress_layout);
        mVideoLengthTextView = groupView.findViewById(R.id.txt_scroll_controller_video_length);
        mIconForwardImageView = groupView.findViewById(R.id.iv_controller_play_progress);
        mCurrentProgressTextView = groupView.findViewById(R.id.txt_scroll_controller_current_progress);
        //充值中心
        centerPayLayout.findViewById(R.id.tv_open_vip).setOnClickListener(this);
        centerPayLayout.findViewById(R.id.tv_course_buy).setOnClickListener(this);

        //横屏布局
        landscapeLockScreenView = groupView.findViewById(R.id.landscape_iv_lock);
        landscapeLockScreenView.setOnClickListener(this);
        landscapeVideoTitleLayout = groupView.findViewById(R.id.landscape_video_title_bar);
        landscapeBackButton = groupView.findViewById(R.id.iv_landscape_back);
        landscapeBackButton.setOnClickListener(this);
        landscapeChapterButton = groupView.findViewById(R.id.iv_landscape_chapter);
        landscapeChapterButton.setOnClickListener(this);
        landscapeCurrentTimeTextView = groupView.findViewById(R.id.txt_current_time);
        // Clock text set once at inflation. visibilityChanged refreshes it each time the
        // controller appears.
        landscapeCurrentTimeTextView.setText(getCurrentHHmm());
        landscapeVideoNameTextView = groupView.findViewById(R.id.txt_landscape_video_name);
        mVideoView = groupView.findViewById(R.id.video_view);
        mVideoProgressBar = groupView.findViewById(R.id.video_view_progress_bar);
        //视频控制器
        mMediaController = groupView.findViewById(R.id.media_controller);
        // The controller takes over showing and hiding the landscape title bar and the lock button
        // together with its own controls.
        mMediaController.addLandscapeView(landscapeVideoTitleLayout);
        mMediaController.setLockView(landscapeLockScreenView);
        mMediaController.setOnClaritySelectorListener(this);
        mMediaController.setOnShownListener(this);
        mMediaController.setOnHiddenListener(this);
        //视频视图加载控制器
        mVideoView.setMediaController(mMediaController);
    }

    private void setVideoMediaListener() {
        //初始化ijkplayer
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mMediaController.setOnVisibilityChangedListener(this);
        // The gesture listener is registered only once a video has prepared, so scrolling over an
        // unprepared view does nothing.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPlayState = play_state_prepared;
                retryLayout.setVisibility(View.GONE);
                tvPromptMessage.setText("");
                mVideoProgressBar.setVisibility(View.GONE);
                mMediaController.show();
                mMediaController.setVisibility(View.VISIBLE);
                mVideoView.setOnViewScrollerListener(CoursePlayFragment.this);
            }
        });
        // Buffering spinner: it is shown on BUFFERING_START and hidden on BUFFERING_END, in both
        // cases only while the player reports that it is playing. Returning true marks every info
        // event as consumed.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                KLog.v(TAG, "call IMediaPlayer.OnInfoListener onInfo what : " + what);
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) { //开始缓冲，显示圆球加载视图
                    if (mp.isPlaying())  mVideoProgressBar.setVisibility(View.VISIBLE);
                }else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){
                    if (mp.isPlaying() && mVideoProgressBar.getVisibility() == View.VISIBLE)
                        mVideoProgressBar.setVisibility(View.GONE);
                }
                return true;
            }
        });
        // On a player error, shows the retry layout with the error text and sets
        // play_state_pause_error. onStart does not exclude that state, so it calls start again on
        // return.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mVideoProgressBar.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                tvPromptMessage.setText(R.string.video_message_video_play_err);
                tvRetryPlay.setText(R.string.click_retry_text);
                mPlayState = play_state_pause_error;
                return false;
            }
        });
        // When a chapter ends, moves to the next one in the list. Chapters are found by reference,
        // not by equals. Example with 3 chapters: finishing the chapter at index 1 gives index 2,
        // so the third chapter plays. Finishing the last one gives index 3 == size, so nothing
        // plays. A current chapter that is not in the list gives -1, which also stops.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mPlayState = play_state_complete;
                if (mCourseChapterList == null || mCourseChapterList.size() == 0)return;
                final int size = mCourseChapterList.size();
                int index = -1;
                for (int i = 0; i < size; i++) {
                    final CourseChapterPo courseChapterPo = mCourseChapterList.get(i);
                    if (courseChapterPo == mCourseChapterPo) {
                        index = i + 1;
                        break;
                    }
                }
                if (index != -1 && index != size){
                    mCourseChapterPo = mCourseChapterList.get(index);
                    // For unpaid courses the next chapter becomes current but is not played. The
                    // pay prompt is shown instead.
                    if (!CourseUtils.isPayCourse(mCoursePo)) {
                        mPlayState = play_state_pause_not_pay;
                        pausePlayAndPromptUser();
                        return;
                    }
                    playChapterVideoAfterCheckNetwork();
                }
            }
        });
    }

    /**
     * 初始化音频管理器
     * */
    private void initAudioManager() {
        // STREAM_MUSIC is the stream that the vertical gesture in onScroll reads and changes.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void resetView() {
        // Returns the fragment to its initial state when a new course arrives.
        isLockScreen = false;
        mPlayState = play_state_idle;
        isFirstLoad = true;
        // The view changes apply only once initView has run, because onCourseLoad can arrive
        // before onCreateView.
        if (tvRightBottomPay != null) {
            clarityLayout.setVisibility(View.GONE);
            mVideoProgressBar.setVisibility(View.VISIBLE);
            mMediaController.setPauseAsNotPaid(false);
            tvRightBottomPay.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            tvRetryPlay.setText("");
            tvPromptMessage.setText("");
            landscapeVideoTitleLayout.setVisibility(View.GONE);
            bottomPayLayout.setVisibility(View.GONE);
            clarityLayout.setVisibility(View.GONE);
            landscapeLockScreenView.setVisibility(View.GONE);
            centerPayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling task so it does not touch the player after destruction.
        if (mProgressHandler !=null && mProgressRunnable!=null)
            mProgressHandler.removeCallbacks(mProgressRunnable);
        // Runs before stopPlayback so the player can still report its position.
        setWatcherPosition();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * 处理清晰度按钮点击事件
     * */
    private void performClarityClick(View view) {
        // Stores the clicked flag in mClarity for later URL building. It is not written back to
        // the "clarity" preference.
        if (view == tvClarityH) {
            setSelectedClarityView("h");
            mClarity = "h";
        }else if (view == tvClarityG) {
            setSelectedClarityView("g");
            mClarity = "g";
        }else if (view == tvClarityS) {
            setSelectedClarityView("s");
            mClarity = "s";
        }
        // URL for the same chapter at the new clarity.
        String url =  getPlayUrlBy(mClarity, mCoursePo.getPrice(), mCourseChapterPo);
        KLog.v("start playChapterVideo url : " + url);
        clarityLayout.setVisibility(View.GONE);
        // The position is read before the new path is set and then restored by seekTo after start.
        // This lets a clarity switch continue from the same spot.
        final long currentPosition = mVideoView.getCurrentPosition();
        mVideoProgressBar.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(url);
        mVideoView.start();
        mVideoView.seekTo(currentPosition);
    }

    /**
     * 设置清晰度界面:选中的字体颜色、文字
     * */
    private void setSelectedClarityView(String clarity) {
        // Highlights the view for the given flag and updates the controller's label. A flag other
        // than "g", "h" or "s" changes nothing.
        final int selectedColor = getResources().getColor(R.color.colorPrimaryStyle);
        final int writeColor = getResources().getColor(R.color.white);
        if("g".equals(clarity)){
            tvClarityG.setTextColor(selectedColor);
            tvClarityH.setTextColor(writeColor);
            tvClarityS.setTextColor(writeColor);
            mMediaController.setClaritySelectorText(R.string.video_clarity_g_text);
        }
        if("h".equals(clarity)){
            tvClarityG.setTextColor(writeColor);
            tvClarityH.setTextColor(selectedColor);
            tvClarityS.setTextColor(writeColor);
            mMediaController.setClaritySelectorText(R.string.video_clarity_h_text);
        }
        if("s".equals(clarity)){
            tvClarityG.setTextColor(writeColor);
            tvClarityH.setTextColor(writeColor);
            tvClarityS.setTextColor(selectedColor);
            mMediaController.setClaritySelectorText(R.string.video_clarity_s_text);
        }
    }

    /**
     * 获取当前播放的视频地址
     * @param mClarity 清晰度
     * @param price 播放视图金额
     * @param courseChapterPo 播放视图对象
     * @return 播放路径地址
     * */
    private String getPlayUrlBy(String mClarity, double price, CourseChapterPo courseChapterPo) {
        // Builds the chapter URL. The clarity flag picks which chapter URL field is used, and
        // isPayCourse picks the variant from MovieurlsUtils.
        String url;
        boolean isPayCourse = true;
        //金额为0 || VIP会员 || 或者报课成功
        if (price > 0 && !Preference.isVIP()
                && (mCoursePo == null || mCoursePo.getPayState() != 1)){
            isPayCourse = false;  //非付费视图
        }
        // The parameter shadows the field. A null flag falls back to the saved preference, and any
        // unrecognised flag falls through to the "h" URL below.
        if (mClarity == null) mClarity = Preference.getString("clarity", "h");
        if (mClarity.equals("g")) {
            url = MovieurlsUtils.jointUrl_G(courseChapterPo.getgUrl(), isPayCourse);
        }else if (mClarity.equals("h")){
            url = MovieurlsUtils.jointUrl_H(courseChapterPo.gethUrl(), isPayCourse);
        }else if (mClarity.equals("s")){
            url = MovieurlsUtils.jointUrl_S(courseChapterPo.getsUrl(), isPayCourse);
        }else {
            url = MovieurlsUtils.jointUrl_H(courseChapterPo.gethUrl(), isPayCourse);
        }
        return url;
    }

    /**
     * 横屏和竖屏切换监听器
     * @param newConfig 当前手机配置
     * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation is taken from the current resources configuration. The controller is told
        // first, then this fragment's layout is adjusted.
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            mMediaController.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
            onLandscape();
        }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            mMediaController.onOrientationChanged(Configuration.ORIENTATION_PORTRAIT);
            onPortrait();
        }
    }

    /**
     * 切换到竖屏样式显示
     * **/
    private void onPortrait() {
        //竖屏显示赋值
        mDrawerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.video_view_portrait_height);
        landscapeVideoTitleLayout.setVisibility(View.GONE);
        mMediaController.setIsLock(false); //关闭锁屏幕
        landscapeLockScreenView.setVisibility(View.GONE);
    }

    /**
     * 切换到横屏样式显示
     * **/
    private void onLandscape() {
        //横屏显示参数设置
        mDrawerLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        landscapeVideoTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 屏幕滚动时长
     * **/
    @Override
    public void onScroll(boolean isOrientationHorizontal, int total, float distance, int scrollIndex) {
        // Gesture handling for both directions. Horizontal drags move a seek preview, and vertical
        // drags change the volume at once. Nothing happens while locked or while the free limit
        // prompt is showing.
        if (isLockScreen || mPlayState == play_state_pause_not_pay)return;
        final float scale = getResources().getDisplayMetrics().density;
        //3dp = 1s
        int forwardProgress = (int) (distance / (scale * 3));
        if (isOrientationHorizontal) {
            //显示进度拖动视图
            long duration = mVideoView.getDuration();
            if (duration <= 0)return; //获取不到时长直接返回
            final long currentPosition = mVideoView.getCurrentPosition();
            mVideoLengthTextView.setText(MediaController.generateTime(duration));
            // A scrollIndex of 0 marks the first event of a gesture. It sets the starting texts
            // and the base of mScrollPosition.
            if (scrollIndex == 0) {
                mCurrentProgressTextView.setText(MediaController.generateTime(currentPosition));
            }
            //distance > 0 前进，否则回退
            int resource = distance > 0 ? R.drawable.icon_progress_forward_large : R.drawable.icon_progress_borward_large;
            mIconForwardImageView.setBackgroundResource(resource);
            if (mScrollerControllerProgressLayout.getVisibility() == View.GONE)
                mScrollerControllerProgressLayout.setVisibility(View.VISIBLE);
            long target;
            // The base position comes from the seek bar, which may already show a dragged preview,
            // rather than from the player. It falls back to the player position when the seek bar
            // is missing.
            if (mMediaController.getPlayerSeekBar() != null) {
                //按进度条（0~1000）换算当前位置
                int currentProgress = mMediaController.getPlayerSeekBar().getProgress();
                // Example: progress 250 with a duration of 200000 ms gives 250 * 200000 / 1000 =
                // 50000 ms.
                target = currentProgress * duration / 1000L;
            }else{
                target = currentPosition;
            }
            if (scrollIndex == 0) {
                //在重置之前设定目标移动的距离（当前视图进度 + forwardProgress*1000）
                mScrollPosition = target + forwardProgress * 1000L;
            }else {
                //在滚动的过程重置之后再移动进度
                mScrollPosition += forwardProgress * 1000L;
            }

            //限制在0到总时长之间
            if (mScrollPosition > duration)mScrollPosition = duration;
            else if (mScrollPosition < 0) mScrollPosition = 0;
            // Converts back to the 0 to 1000 seek bar scale. Example: 50000 * 1000 / 200000 = 250.
            // Clamping above keeps the result within 0 to 1000.
            long pos = 1000 * mScrollPosition / duration;
            if (mMediaController.getPlayerSeekBar() != null)
                mMediaController.getPlayerSeekBar().setProgress((int) pos);
            mCurrentProgressTextView.setText(MediaController.generateTime(mScrollPosition));
        }else {
            //显示声音调节视图
            int currentProgress = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(scrollIndex == 0)mVolumeTextView.setText(PercentUtils.getPerson(currentProgress, mMaxVolume));
            if (mScrollControllerVolumeLayout.getVisibility() == View.GONE)
                mScrollControllerVolumeLayout.setVisibility(View.VISIBLE);
            int target = currentProgress + forwardProgress;
            if (target > mMaxVolume)target = mMaxVolume;
            else if (target < 0) target = 0;
            // Flags of 0 change the volume without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
            mVolumeTextView.setText(PercentUtils.getPerson(target, mMaxVolume));
        }
    }

    @Override
    public void scrollEnd(boolean isOrientationHorizontal) {
        if (isLockScreen || mPlayState == play_state_pause_not_pay)return;
        if (isOrientationHorizontal) {
            if (mScrollerControllerProgressLayout.getVisibility() == View.VISIBLE)
                mScrollerControllerProgressLayout.setVisibility(View.GONE);
            //非付费视图观看限制
            if (!CourseUtils.isPayCourse(mCoursePo) && isBeyondWatchLimit(mScrollPosition)){
                pausePlayAndPromptUser();
            }else {
                mVideoView.seekTo(mScrollPosition);
            }
        }else {
            if (mScrollControllerVolumeLayout.getVisibility()==View.VISIBLE)
                mScrollControllerVolumeLayout.setVisibility(View.GONE);
        }
    }

    private boolean isBeyondWatchLimit(long mScrollPosition) {
        // Uses >=, so exactly 90000 ms already counts as past the limit.
        return mScrollPosition >= Free_Watch_Time_Length;
    }

    /**
     * MediaController 回调监听事件
     * 点击或者滚动时控制器显示回调
     * **/
    @Override
    public void visibilityChanged(boolean isShowing) {
        // Refreshes the landscape clock each time the controller appears.
        if(isShowing)landscapeCurrentTimeTextView.setText(getCurrentHHmm());
    }

    private String getCurrentHHmm() {
        // Uses 24-hour hours and minutes in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.landscape_iv_lock:
                //横屏切换切换锁屏
                isLockScreen = !isLockScreen;
                mMediaController.setIsLock(isLockScreen);
                if (isLockScreen) {
                    // 改变状态
                    landscapeLockScreenView.setBackgroundResource(R.drawable.btn_video_play_lock);
                }else {
                    // 改变状态
                    landscapeLockScreenView.setBackgroundResource(R.drawable.btn_video_play_unlock);
                }
                break;
            case R.id.iv_landscape_back:
                // Only requests portrait orientation. The layout change follows through
                // onConfigurationChanged.
                if (getActivity() != null)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_landscape_chapter:
                // The chapter drawer is on the right side and toggles open or closed.
                if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT))mDrawerLayout.closeDrawer(Gravity.RIGHT);
                else mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.tv_open_vip:
                if (mOnBuyButtonClickListener != null)
                    mOnBuyButtonClickListener.OnVipBuy();
                break;
            case R.id.tv_retry_play:
                KLog.v(TAG, "retry button click .");
                // Without a network the tap does nothing. It reloads course data when no chapter is
                // set, otherwise it plays the chapter. On mobile data the tap also allows playing
                // on mobile data from then on.
                if (NetWorkUtils.isNotNetwork(getContext()))return;
                //有网络
                if (NetWorkUtils.isWifiNetwork(getContext())){
                    //wifi
                    if (mCourseChapterPo == null)notifyActivityRetryLoad();
                    else playChapterVideo();
                }else {
                    //移动网络
                    isAllowMobileNetworkPlay = true;
                    if (mCourseChapterPo == null)notifyActivityRetryLoad();
                    else playChapterVideo();
                }
                break;
            case R.id.tv_course_buy:
                if (mOnBuyButtonClickListener != null)
                    mOnBuyButtonClickListener.onCourseBuy();
                break;
            case R.id.txt_clarity_s:
            case R.id.txt_clarity_h:
            case R.id.txt_clarity_l:
                performClarityClick(v);
                break;
        }
    }

    private void notifyActivityRetryLoad() {
        // Retrying the course load is delegated to the host, and only when the host is a
        // CoursePlayActivity.
        if (getActivity()!=null && getActivity() instanceof CoursePlayActivity){
            ((CoursePlayActivity)getActivity()).notifyRetryLoad();
        }
    }

    /**
     * 加载播放视图
     * */
    private void playChapterVideo() {
        //视图页面隐藏返回
        if (!isAdded() || mVideoView == null || mCourseChapterPo == null)return;
        String url = getPlayUrlBy(mClarity, mCoursePo.getPrice(), mCourseChapterPo);
        KLog.v(TAG, "course title : " + mCoursePo.getTitle() + ", url = " + url);
        addWatchRecord();
        // Paid courses resume from the chapter's last saved time. Unpaid ones start at 0, which
        // keeps the 90-second window from the beginning.
        long lastTime = 0;
        if(CourseUtils.isPayCourse(mCoursePo)){
            lastTime = mCourseChapterPo.getLastTime();
        }
        mVideoProgressBar.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(url);
        mVideoView.start();
        // start is called before seekTo, as in performClarityClick.
        mVideoView.seekTo(lastTime);
        if(onChapterPlayListener!=null)onChapterPlayListener.onChapterPlay(mCourseChapterPo);
        // Removing first keeps a single copy of the polling task. Otherwise repeated plays would
        // stack several 500 ms loops.
        mProgressHandler.removeCallbacks(mProgressRunnable);//先移除已有的任务，再重新执行
        mProgressHandler.postDelayed(mProgressRunnable, 500);
    }

    /**
     * 一系列方法判断网络*/
    private void playChapterVideoAfterCheckNetwork() {
        // Three outcomes. With no network, the retry prompt is shown. On mobile data, the chapter
        // plays if allowed; otherwise the continue prompt is shown, and tapping it allows mobile
        // data. On Wi-Fi, the chapter plays.
        if (getContext() == null)return;
        if (NetWorkUtils.isNotNetwork(getContext())) {
            //网络中断时播放提示
            retryLayout.setVisibility(View.VISIBLE);
            mVideoProgressBar.setVisibility(View.GONE);
            tvPromptMessage.setText(R.string.network_connection_fail_prompt);
            tvRetryPlay.setText(R.string.click_retry_text);
        } else if (!NetWorkUtils.isWifiNetwork(getContext())) {
            if (isAllowMobileNetworkPlay){
                //允许用户移动网络中播放
                playChapterVideo();
            }else {
                //移动网络时播放提示
                retryLayout.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);
                tvPromptMessage.setText(R.string.network_remind_content);
                tvRetryPlay.setText(R.string.continue_play_text);
            }
        } else {
            //wifi网络
            playChapterVideo();
        }
    }

    private void checkNetwork() {
        if (getContext() == null)return;
        if (NetWorkUtils.isNotNetwork(getContext())) {
            //网络中断时播放提示
            mVideoProgressBar.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            tvPromptMessage.setText(R.string.network_not_connect_remind_content);
            tvRetryPlay.setText(R.string.click_retry_text);
        } else if (!NetWorkUtils.isWifiNetwork(getContext())) {
            if (isAllowMobileNetworkPlay){
                //允许用户移动网络中播放
                playChapterVideo();
            }else {
                //移动网络时播放提示
                retryLayout.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);
                tvPromptMessage.setText(R.string.network_remind_content);
                tvRetryPlay.setText(R.string.continue_play_text);
            }
        }
    }

    /**
     * 加载课程后，更新视频视图状态
     * @param coursePo  引入的视频视图
     * */
    @Override
    public void onCourseLoad(CoursePo coursePo) {
        // The new course replaces the old one, and resetView clears all overlays and state before
        // initData fills in the price and title.
        mCoursePo = coursePo;
        resetView();
        initData();
    }

    /**
     * 加载结果：网络错误
     * */
    @Override
    public void onNetworkError() {
    }

    /**
     * 规定时间内时候应该提示用户什么操作：付费或者登陆，还是播放失败等
     * */
    private void startTaskForPromptUserAfterWatchPeriods() {
        if (getActivity() == null)return;
        final Timer freeWatchLimitTimer = new Timer();
        TimerTask freeWatchLimitTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoView == null || !mVideoView.isPlaying())return;
                long currentPos = mVideoView.getCurrentPosition();
                if (isBeyondWatchLimit(currentPos)){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayAndPromptUser();
                            freeWatchLimitTimer.cancel();
                        }
                    });
                }
            }
        };
        freeWatchLimitTimer.schedule(freeWatchLimitTimerTask, 0, 1000);
    }

    /**
     * 暂停播放视图，提示用户付费或登陆等操作
     * */
    private void pausePlayAndPromptUser() {
        // Setting play_state_pause_not_pay makes onScroll and scrollEnd ignore gestures. It also
        // stops onStart from resuming unless the course becomes paid.
        mPlayState = play_state_pause_not_pay;
        mVideoView.pause();
        mMediaController.setPauseAsNotPaid(true);
        centerPayLayout.setVisibility(View.VISIBLE);
        mVideoProgressBar.setVisibility(View.GONE);

    }

    private void addWatchRecord() {
        // Sends a record keyed by the course id, not the chapter, each time playChapterVideo runs.
        if (mCoursePo == null || getContext() == null)return;
        SimpleDataRequest request = new SimpleDataRequest(getContext());
        request.addScanRecord(TAG, "course", mCoursePo.getId(), null);
    }

    /***
     * 设置用户观看视频位置
     */
    private void setWatcherPosition() {
        // Reports the watch position for the current chapter when it is destroyed. The report
        // needs a chapter and a saved token.
        if (mCourseChapterPo == null)return;//没有课包的章节不传
        String token = Preference.getString("token");
        KLog.v("call setWatcherPosition");
        if (TextUtils.isEmpty(token))return;
        KLog.v("call mVideoView " +mVideoView);
        if (mVideoView != null)
            KLog.v("call mVideoView " +mVideoView.getCurrentPosition());
        long currentPosition = mVideoView.getCurrentPosition();
        // Only positions strictly between 0 and the duration are sent. Example: at 30000 ms of a
        // 200000 ms video the report is sent, while a video at its start or at its end is not.
        if (mVideoView!=null && currentPosition>0 && currentPosition<mVideoView.getDuration()){
            Map<String, String> params =  new HashMap<>();
            params.put("token", token);
            params.put("time", mVideoView.getCurrentPosition()+"");
            params.put("courseItemId", ""+mCourseChapterPo.getItemId());
            // GET request with the token, the position in milliseconds and the chapter item id.
            // The response and any error are only logged, and the request is queued on the
            // application's shared queue.
            HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/204",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.v(TAG, "response : " + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    KLog.w("VolleyError:"+error);
                }
            });
            KLog.v("call HttpUrlConstant.URL_SETUP_PAY_RECORD interface ");
            HdApplication.getInstance().addRequest(request);
        }
    }

    public void setOnChapterPlayListener(OnChapterPlayListener listener){
        this.onChapterPlayListener = listener;
    }

    //章节回调监听事件：点击时播放视图，加载列表数据
    /**
     * 点击时播放视图
     * @param chapterPo 当前的章节
     * */
    @Override
    public void onChapterClick(CourseChapterPo chapterPo) {
        // Clicking the chapter that is already current, by reference, does nothing, so a video in
        // progress is not restarted.
        if (chapterPo != mCourseChapterPo){
            mCourseChapterPo = chapterPo;
            playChapterVideoAfterCheckNetwork();
            //非付费课程且课包中只有一个章节
            if (!CourseUtils.isPayCourse(mCoursePo) && (mCourseChapterList!=null && mCourseChapterList.size()==1)){
            }
            // Keeps the landscape title in step with the chapter that was picked.
            if (mCourseChapterPo!=null) landscapeVideoNameTextView.setText(mCourseChapterPo.getTitle());
        }
    }
    /**
     * 加载章节数据列表
     * @param chapterPoList 章节列表
     * */
    @Override
    public void onChapterList(List<CourseChapterPo> chapterPoList) {
        // An empty or null list is ignored and keeps the previous list. Otherwise the first
        // chapter becomes current and plays through onChapterClick.
        if (chapterPoList== null || chapterPoList.size() == 0)return;
        this.mCourseChapterList = chapterPoList;
        onChapterClick(chapterPoList.get(0));
    }
    /**
     * 点击换源按钮
     * **/
    @Override
    public void onClaritySelectorClick() {
        // Opened from the controller's source button. onShown closes it the next time the
        // controller appears.
        clarityLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHidden() {
    }
    /**
     * 隐藏换源布局
     * */
    @Override
    public void onShown() {
        if (clarityLayout.getVisibility() == View.VISIBLE)
            clarityLayout.setVisibility(View.GONE);
    }

    public CourseChapterPo getCurrentPlayChapterPo() {
        // Returns null until a chapter has been picked.
        return mCourseChapterPo;
    }

    public void setBuyButtonClickListener(OnBuyButtonClickListener mBuyButtonClickListener){
        this.mOnBuyButtonClickListener = mBuyButtonClickListener;
    }
}
