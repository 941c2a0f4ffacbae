/*
 * Runs a course video page. It loads a course from the launch intent, or by id from the server,
 * and fills three tabs with comments, introduction and chapter list. Chapters play through the
 * parent video activity. Playback is gated by the string mNotPlayReason: checkNetwork, isPayCourse
 * and the mobile-data confirm dialog write it, and onStart and onPlayChapter read it before
 * starting video. For unpaid courses, a timer checks the play position each second and, past the
 * free limit, pauses the video and shows the center pay prompt. On destroy the watch position is
 * reported and the course is saved locally.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.torrario.mamainst.R;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.business.SimpleDataRequest;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.data.CourseCommentPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.store.PayStoreInstance;
import com.torrario.mamainst.store.SharePreferenceStore;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.CommonDialogFragment;
import com.torrario.mamainst.ui.fragment.VideoPlayChapterFragment;
import com.torrario.mamainst.ui.fragment.VideoPlayCommentFragment;
import com.torrario.mamainst.ui.fragment.VideoPlayIntroductionFragment;
import com.torrario.mamainst.ui.video.AbsVideoActivity;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.MediaController;
import com.torrario.mamainst.ui.video.widget.medio.mediacontroller.VideoMediaController;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.DensityUtils;
import com.torrario.mamainst.utils.MovieurlsUtils;
import com.torrario.mamainst.utils.NetWorkUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.BottomRatingCommentLayout;
import com.torrario.mamainst.widget.HdTitleBar;
import com.torrario.mamainst.widget.VideoTitlePopupWindow;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放
 */
public class VideoPlayActivity extends AbsVideoActivity implements MediaController.OnShownListener,
        MediaController.OnHiddenListener, VideoMediaController.OnClaritySelectorListener,
        BottomRatingCommentLayout.OnSendButtonClickListener, VideoPlayChapterFragment.OnPlayChapterVideoListener {
    /**
     * Used as the log tag and as the tag on requests, so that cancelAllRequest(TAG) in onDestroy
     * can drop the ones still pending.
     */
    private static final String TAG = "VideoPlayActivity";
    /**
     * Intent extra holding a parcelable course; when it is present, onCreate uses it directly and
     * makes no course request.
     */
    public static final String KEY_COURSE = "key_course";
    /**
     * Intent extra holding only a course id; onCreate then fetches the course before it builds the
     * tabs and pay state.
     */
    public static final String KEY_COURSE_ID = "key_course_id";

    /**
     * Clarity codes read by getPlayUrlBy: h picks the high URL, s the standard one and g the
     * smooth one. The button named L maps to g.
     */
    private static final String Clarity_H = "h";
    private static final String Clarity_S = "s";
    private static final String Clarity_G = "g";

    /**
     * Values of mNotPlayReason. onStart resumes only on CAN_PLAY, while onPlayChapter refuses only
     * the two network reasons.
     */
    private static final String CAN_PLAY = "can_play";
    /**
     * Values of backgroundPlayStatus, recorded in onPause and read in onStart to decide whether to
     * resume.
     */
    private static final String BACKGROUND_PLAY_STATUS_PLAY = "playing";
    private static final String BACKGROUND_PLAY_STATUS_PAUSE = "pause";
    private static final String REASON_CANNOT_PLAY_NOT_NETWORK = "no_network";
    private static final String REASON_CANNOT_PLAY_NOT_WIFI_NETWORK = "no_wifi_network";
    private static final String REASON_CANNOT_PLAY_NOT_PAY = "not_pay";

    private BottomRatingCommentLayout bottomRatingCommentLayout;
    /**
     * Clarity picker panel. onClaritySelectorClick shows it; a pick, a return to portrait or the
     * controller appearing hides it again.
     */
    private View clarityLayout;
    private TextView tvClarityH;
    private TextView tvClarityL;
    private TextView tvClarityS;

    private View centerPlayLayout;
    private TextView tvCoursePrice; // 中间需要购买显示的价格
    private View btnImmediatelyPay;
    private TextView txtImmediatelyPay;
    private TextView txtInnerImmediatelyPay;

    /**
     * Pay panel over the portrait player. It is hidden for free courses and VIP users, and in
     * onStart when the local pay store records this course as bought.
     */
    private View portraitPayLayout;
    private TextView tvPortraitPay;
    private TextView tvPortraitPrice;  // 左上角的背景价格
    private View portraitVipPayLayout;


    private View bottomPayLayout;  // 底部购买提醒

    private HdTitleBar titleBar;


    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Tab fragments are kept so initViewPager can reload them for a new course and onPageSelected
     * can compare the selected page.
     */
    private VideoPlayCommentFragment videoPlayCommentFragment;
    private VideoPlayChapterFragment videoPlayChapterFragment;
    private VideoPlayIntroductionFragment videoPlayIntroductionFragment;

    // 标签页的标题们
    private String[] mTitles = new String[]{"评价", "简介", "课时"};
    /**
     * 标签页的内容们
     */
    private List<Fragment> mFragments = new ArrayList<>();

    // <-----------------MediaController related member------------------------->
    private String mClarity; // 清晰度高：h，标清：s，流畅度：g
    /**
     * Only its emptiness is checked, in onStart, before the player is resumed.
     */
    private String mVideoPath = "http://baobab.wdjcdn.com/14562919706254.mp4";
    /**
     * Starts as CAN_PLAY and is rewritten by isPayCourse and checkNetwork; it holds the current
     * reason the video may not start.
     */
    private String mNotPlayReason = CAN_PLAY;
    /**
     * Starts as playing, so the first onStart calls start on the view if playback is allowed.
     */
    private String backgroundPlayStatus = BACKGROUND_PLAY_STATUS_PLAY;

    // 免费观看视频的时间范围
    private static final long Free_Watch_Time_Length = 2 * 60 * 1000;
    // 是否是超过了免费观看的时间范围
    private boolean isBeyondFreeWatchLength; // 是否超出了规定的免费观看观看范围
    /**
     * Created lazily by listenPauseIfNotPaidMember and cancelled both when the video pauses for
     * payment and in onDestroy.
     */
    private Timer freeWatchLimitTimer;
    private TimerTask freeWatchLimitTimerTask;

    /**
     * Whether the course is in the user's collection. requestCourseIsCollection loads it,
     * performStarClick flips it, and the more popup shows it as its star state.
     */
    private boolean isCollection;


    /**
     * Null until the intent or the course request provides it; onNewIntent replaces it with a new
     * course.
     */
    private CoursePo coursePo;
    private CourseBusiness courseBusiness;
    /**
     * Chapter now playing. onPlayChapter and onPlayComplete set it, and URL building, clarity
     * switching and position reporting read it; all three need it non-null.
     */
    private CourseChapterPo currentCourseChapterPo;

    /**
     * Starts the page with a full course, so no course request is made.
     */
    public static void toCoursePlayActivity(Context context, CoursePo coursePo) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(KEY_COURSE, coursePo);
        context.startActivity(intent);
    }

    /**
     * Starts the page with only an id; onCreate must fetch the course before the tabs and pay
     * state can be set up.
     */
    public static void toCoursePlayActivity(Context context, long courseId) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // The parcelable extra is read even on an id-only launch; it is then null, and
        // addWatchRecord does nothing.
        Intent intent = getIntent();
        if (intent != null) {
            coursePo = intent.getParcelableExtra(KEY_COURSE);
            addWatchRecord();
        }

        // Views and listeners are wired before the course is known, since initCourse needs them
        // and may run later from the network callback.
        initViews();
        initEvents();

        courseBusiness = new CourseBusiness(this);
        // Id-only launch. If the extra is missing, getLongExtra yields -1 as the id passed to
        // requestCourse.
        if (coursePo == null && intent != null) {
            // 只带课程id启动：先取课程
            courseBusiness.requestCourse(TAG, intent.getLongExtra(KEY_COURSE_ID, -1), new ResponseListener<CoursePo>() {
                @Override
                public void onComplete(CoursePo bean) {
                    // This callback finishes the setup. On either error path the result is only
                    // logged, and the view pager is left without an adapter.
                    coursePo = bean;
                    addWatchRecord();
                    initCourse();
                }

                @Override
                public void onError(int code, String message) {
                    KLog.v(TAG, "requestCourse code : " + code + ", message=" + message);
                }

                @Override
                public void onError(VolleyError error) {
                    KLog.w("VolleyError:" + error);
                }
            });
            // Return here so initCourse does not run with a null course; the callback runs it
            // instead.
            return;
        }
        initCourse();
    }

    /**
     * Common tail of course setup: start the free-watch timer for unpaid courses, fill the views
     * and tabs, then ask whether the course is collected. Requires coursePo non-null.
     */
    private void initCourse() {
        if (!isPayCourse()) {
            listenPauseIfNotPaidMember(); // if not paid, listen the playing progress, pause when play beyond the free max time
        }

        initDatas();

        requestCourseIsCollection(coursePo.getId());
    }

    /**
     * A course counts as paid when the local pay store holds an "onDemand" purchase for its id, or
     * when its pay state is 1. A null course also counts as paid. Only the unpaid path writes
     * REASON_CANNOT_PLAY_NOT_PAY; the paid path leaves mNotPlayReason as it is. Example: pay state
     * 0 with no stored purchase gives false.
     */
    private boolean isPayCourse() {
        boolean isPaySuccess = true;
        if (coursePo != null && PayStoreInstance.getInstance().isPaySuccess("onDemand", coursePo.getId())) {
            isPaySuccess = true;
            KLog.v("call promptUserPayWhenNotPay pay success.");
        } else {
            if (coursePo != null && coursePo.getPayState() != 1) {  // == 1 pay success
                KLog.v("call promptUserPayWhenNotPay not pay.");
                mNotPlayReason = REASON_CANNOT_PLAY_NOT_PAY;
                isPaySuccess = false;
                return isPaySuccess;
            }
        }
        return isPaySuccess;
    }

    /**
     * Records a view of this course under the type "course"; it is skipped while the course is
     * unknown.
     */
    private void addWatchRecord() {
        if (coursePo != null) {
            SimpleDataRequest request = new SimpleDataRequest(this);
            request.addScanRecord(TAG, "course", coursePo.getId(), null);
        }
    }

    /**
     * A new intent reuses this page: the views are refilled and the existing tab fragments reload
     * instead of being rebuilt. An intent carrying only an id is logged and ignored here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KLog.v(TAG, "call onNewIntent");
        if (intent != null) {
            coursePo = intent.getParcelableExtra(KEY_COURSE);
            if (coursePo != null) {
                addWatchRecord();
                mVideoProgressBar.setVisibility(View.VISIBLE);
                initDatas();

                if (!isPayCourse()) {
                    listenPauseIfNotPaidMember(); // if not paid, listen the playing progress, pause when play beyond the free max time
                }

                requestCourseIsCollection(coursePo.getId());
            } else {
                KLog.v(TAG, "call onNewIntent coursePo is empty.");
            }
        }
    }

    /**
     * Each return to the foreground re-checks purchase and network, so a purchase made on the pay
     * page or a change of connection takes effect.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Only the panel is hidden here; a NOT_PAY value already in mNotPlayReason stays set.
        if (coursePo != null && PayStoreInstance.getInstance().isPaySuccess("onDemand", coursePo.getId())) {
            portraitPayLayout.setVisibility(View.GONE);
        }
        checkNetwork();
        // Playback resumes only when it is allowed and the video was playing when the page left,
        // so a manual pause stays paused.
        if (!CAN_PLAY.equals(mNotPlayReason)) {
            KLog.v(TAG, "call onStart  video can not play because : " + mNotPlayReason);
            return;
        }

        KLog.v(TAG, "call onStart backgroundPlayStatus = " + backgroundPlayStatus);
        if (BACKGROUND_PLAY_STATUS_PLAY.equals(backgroundPlayStatus)
                && mVideoView != null) {
            if (!TextUtils.isEmpty(mVideoPath)) {
                mVideoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        // 父类的 onPause 会暂停正在播放的视频：离开前是否在播放要在它之前记下，暂停着的回来时不续播
        if (mVideoView.isPlaying()) {
            backgroundPlayStatus = BACKGROUND_PLAY_STATUS_PLAY;
            setIsManualPause(false);
        } else {
            backgroundPlayStatus = BACKGROUND_PLAY_STATUS_PAUSE;
            setIsManualPause(true);
        }

        super.onPause();
    }

    /**
     * The four pay buttons and the three clarity buttons all go through onClickListener. Title bar
     * button -1 closes the page and button 1 opens the more popup.
     */
    private void initEvents() {
        mMediaController.setOnShownListener(this);
        mMediaController.setOnHiddenListener(this);
        btnImmediatelyPay.setOnClickListener(onClickListener);
        txtImmediatelyPay.setOnClickListener(onClickListener);
        txtInnerImmediatelyPay.setOnClickListener(onClickListener);
        tvPortraitPay.setOnClickListener(onClickListener);
        portraitVipPayLayout.setOnClickListener(onClickListener);
        tvClarityH.setOnClickListener(onClickListener);
        tvClarityS.setOnClickListener(onClickListener);
        tvClarityL.setOnClickListener(onClickListener);

        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int button) {
                switch (button) {
                    case -1:
                        finish();
                        break;
                    case 1:
                        popupMoreWindow();
                        break;
                    default:
                        break;
                }
            }
        });

        bottomRatingCommentLayout.setOnSendButtonClickListener(this);
    }

    /**
     * Drops a popup below the title bar, shifted 260 dp sideways and 10 px down, with share and
     * collect actions. Its star state comes from isCollection.
     */
    private void popupMoreWindow() {
        final VideoTitlePopupWindow popupWindow = new VideoTitlePopupWindow(this);
        popupWindow.setStoreBackground(isCollection);
        popupWindow.showAsDropDown(titleBar,
                DensityUtils.dip2px(this, 260), 10);
        popupWindow.setOnPopupItemClickListener(new VideoTitlePopupWindow.OnPopupItemClickListener() {
            @Override
            public void onShareClick() {
                showShare();
            }

            // Builds a one-key share with a fixed title, text, image and links, then closes the
            // popup.
            private void showShare() {
                ShareSDK.initSDK(VideoPlayActivity.this);
                OnekeyShare oks = new OnekeyShare();

                oks.disableSSOWhenAuthorize();
                oks.setTitle("妈妈学院");
                oks.setTitleUrl("http://share.example/download/");
// text是分享文本
                oks.setText("妈妈学院");
// imageUrl 是网络图片路径
                oks.setImageUrl("http://203.0.113.10:8080/image/2016-07-08/ba90c3667a464cce8e9cba87c7c87fe2.png");
                oks.setUrl("http://share.example/download/");
                oks.setComment("妈妈学院");
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl("http://share.example/download/");

// 启动分享GUI
                oks.show(VideoPlayActivity.this);

                popupWindow.dismiss();
            }

            @Override
            public void onStarClick() {
                String token = Preference.getString("token");
                if (TextUtils.isEmpty(token)) {
                    String content = getResources().getString(R.string.comment_course_login_remind_content);
                    String cancel = getResources().getString(R.string.cancel_text);
                    String confirm = getResources().getString(R.string.confirm_text);
                    String title = getResources().getString(R.string.login_dialog_title);
                    AlertView mAlertViewExt = new AlertView(title, content, cancel, null, new String[]{confirm},
                            VideoPlayActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == -1) {
                                AlertView alertView = (AlertView) o;
                                alertView.dismiss();
                            } else {
                                Intent intent = new Intent(VideoPlayActivity.this, LoginActivity.class);
                                VideoPlayActivity.this.startActivity(intent);
                            }
                        }
                    });
                    mAlertViewExt.show();
                } else {
                    performStarClick(coursePo.getId(), popupWindow);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Refills the title, price labels and tabs from coursePo. The formatted price, for example
     * 99.0 passed through rmb_price_text, goes to both the portrait and the center price views.
     */
    private void initDatas() {
        if (coursePo != null) {
            titleBar.setTitle(coursePo.getTitle());

            if (coursePo.getPrice() <= 0) {
                portraitPayLayout.setVisibility(View.GONE);
            } else {
                if (Preference.isVIP()) {
                    portraitPayLayout.setVisibility(View.GONE);
                } else {
                    String rmbString = getResources().getString(R.string.rmb_price_text);
                    String price = String.format(rmbString, CourseUtils.getDoubleString(coursePo.getPrice()));
                    tvPortraitPrice.setText(price);
                    tvCoursePrice.setText(price);
                }
            }

            // Clarity goes back to high for each course.
            mClarity = Clarity_H;
            setVideoTitle(coursePo.getTitle());
        }

        initViewPager();
    }


    /**
     * The tab order (comment, introduction, chapters) matches mTitles and must stay this way,
     * because onPortrait treats index 0 as the comment tab. Later calls only reload the fragments'
     * data.
     */
    private void initViewPager() {
        if (mAdapter == null) {
            videoPlayChapterFragment = new VideoPlayChapterFragment();
            videoPlayChapterFragment.setCoursePo(coursePo);
            videoPlayChapterFragment.setOnPlayChapterVideoListener(this);
            videoPlayIntroductionFragment = new VideoPlayIntroductionFragment();
            videoPlayIntroductionFragment.initData(coursePo.getTeacherId(), coursePo.getIntro());
            videoPlayCommentFragment = new VideoPlayCommentFragment();
            videoPlayCommentFragment.setCourseId(coursePo.getId());

            mFragments.add(videoPlayCommentFragment);
            mFragments.add(videoPlayIntroductionFragment);
            mFragments.add(videoPlayChapterFragment);

            mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);

            // A limit equal to the page count (3) keeps every tab alive, so no tab is recreated
            // while swiping.
            mViewPager.setOffscreenPageLimit(mFragments.size());
            mViewPager.setAdapter(mAdapter);
            mSlidingTabStrip.setViewPager(mViewPager);

            mViewPager.setCurrentItem(0);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The rating and comment input belongs only to the comment tab.
                    if (mAdapter.getItem(position) == videoPlayCommentFragment) {
                        bottomRatingCommentLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomRatingCommentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            videoPlayIntroductionFragment.loadData(coursePo);
            videoPlayChapterFragment.loadData(coursePo);
            videoPlayCommentFragment.loadData(coursePo);
        }
    }

    /**
     * Sets mNotPlayReason from the connection and shows a dialog when playback is blocked. No
     * connection gives no_network with a cancel-only dialog. Mobile data with the non-Wi-Fi
     * setting off gives no_wifi_network, and confirming allows play and starts the chosen chapter.
     * Otherwise a network reason is cleared to CAN_PLAY, but not_pay is kept.
     */
    private void checkNetwork() {
        if (NetWorkUtils.isNotNetwork(this)) {
            mNotPlayReason = REASON_CANNOT_PLAY_NOT_NETWORK;
            String title = getResources().getString(R.string.network_dialog_title);
            String cancel = getResources().getString(R.string.cancel_text);
            String content = getResources().getString(R.string.network_not_connect_remind_content);
            AlertView mAlertViewExt = new AlertView(title, content, cancel, null, null,
                    this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        AlertView alertView = (AlertView) o;
                        alertView.dismiss();
                    }
                }
            });
            mAlertViewExt.show();
        } else {
            if (!NetWorkUtils.isWifiNetwork(this) && !new SharePreferenceStore(this).getAllowPlayVideoAtNotWifi()) {
                mNotPlayReason = REASON_CANNOT_PLAY_NOT_WIFI_NETWORK;
                String title = getResources().getString(R.string.network_dialog_title);
                String cancel = getResources().getString(R.string.cancel_text);
                String confirm = getResources().getString(R.string.confirm_text);
                String content = getResources().getString(R.string.network_remind_content);
                AlertView mAlertViewExt = new AlertView(title, content, cancel, null, new String[]{confirm},
                        this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == -1) {
                            AlertView alertView = (AlertView) o;
                            alertView.dismiss();
                        } else {
                            // Confirming only clears the reason; the stored setting is not
                            // changed, so the dialog returns on the next check.
                            mNotPlayReason = CAN_PLAY;
                            AlertView alertView = (AlertView) o;
                            alertView.dismiss();
                            // Plays only if a chapter was picked and the video was not stopped by
                            // the free-time limit.
                            if (currentCourseChapterPo != null && !isPauseAsNotPaid) playCurrentChapterVideo();
                        }
                    }
                });
                mAlertViewExt.show();
            } else if (!REASON_CANNOT_PLAY_NOT_PAY.equals(mNotPlayReason)) {
                mNotPlayReason = CAN_PLAY; // 网络已恢复
            }
        }
    }

    /**
     * Looks up the views; the center pay prompt and the bottom pay banner start hidden.
     * mMediaController comes from the parent and receives the clarity button callback.
     */
    private void initViews() {
        bottomRatingCommentLayout = (BottomRatingCommentLayout) findViewById(R.id.bottomRatingCommentLayout);

        portraitPayLayout = findViewById(R.id.portrait_pay_layout);
        tvPortraitPay = (TextView) findViewById(R.id.portrait_tv_pay);
        portraitVipPayLayout = findViewById(R.id.portrait_vip_pay);
        tvPortraitPrice = (TextView) findViewById(R.id.portrait_tv_price);

        titleBar = (HdTitleBar) findViewById(R.id.title_bar);

        clarityLayout = findViewById(R.id.clarity_layout);
        tvClarityH = (TextView) findViewById(R.id.txt_clarity_h);
        tvClarityL = (TextView) findViewById(R.id.txt_clarity_l);
        tvClarityS = (TextView) findViewById(R.id.txt_clarity_s);

        centerPlayLayout = findViewById(R.id.center_paid_reminder_layout);
        centerPlayLayout.setVisibility(View.GONE);
        tvCoursePrice = (TextView) findViewById(R.id.tv_price);
        btnImmediatelyPay = findViewById(R.id.btn_paid_reminder);
        txtImmediatelyPay = (TextView) findViewById(R.id.txt_immediately_pay);
        txtInnerImmediatelyPay = (TextView) findViewById(R.id.txt_inner_immediately_pay);

        bottomPayLayout = findViewById(R.id.bottom_pay_layout);
        bottomPayLayout.setVisibility(View.GONE);

        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mMediaController.setOnClaritySelectorListener(this);
    }

    /**
     * Auto-advance: when a video ends, the chapter fragment supplies the next chapter, and null
     * stops playback there.
     */
    @Override
    protected void onPlayComplete() {
        if (videoPlayChapterFragment != null) {
            CourseChapterPo chapterPo = videoPlayChapterFragment.getNextCourseChapterPo();
            if (chapterPo != null) {
                currentCourseChapterPo = chapterPo;
                playCurrentChapterVideo();
            }
        }
    }

    /**
     * Starts the current chapter at the chosen clarity. Requires both currentCourseChapterPo and
     * coursePo non-null.
     */
    private void playCurrentChapterVideo() {
        mVideoProgressBar.setVisibility(View.VISIBLE);
        setVideoTitle(currentCourseChapterPo.getTitle());
        KLog.v(TAG, " hUrl: " + currentCourseChapterPo.gethUrl());
        KLog.v(TAG, " gUrl: " + currentCourseChapterPo.getgUrl());
        KLog.v(TAG, " sUrl: " + currentCourseChapterPo.getsUrl());
        String url;
        url = getPlayUrlBy(mClarity, coursePo.getPrice(), currentCourseChapterPo);
        KLog.e("course title : " + coursePo.getTitle());
        KLog.e(url);
        start(url);
        // A lastTime of 0 also seeks, to the start; only a negative value skips the seek.
        long lastPosition = currentCourseChapterPo.getLastTime();
        if (lastPosition >= 0) {
            // 从上次观看的位置继续播放
            mVideoView.seekTo(lastPosition);
        }
    }

    /**
     * isPay is false only for a priced course watched by a non-VIP user whose pay state is not 1
     * (or when there is no course). MovieurlsUtils receives it with the chapter URL for the chosen
     * clarity. Unlike isPayCourse, the local pay store is not consulted here. Unknown codes fall
     * back to the high URL. Example: price 20, not VIP and pay state 0 give isPay false.
     */
    private String getPlayUrlBy(String clarity, double price, CourseChapterPo courseChapterPo) {
        boolean isPay = true;

        if (price > 0 && !Preference.isVIP()) {
            if (coursePo == null || coursePo.getPayState() != 1) {
                isPay = false;
            }
        }

        String url;
        if (clarity.equals(Clarity_G)) {
            url = MovieurlsUtils.jointUrl_G(courseChapterPo.getgUrl(), isPay);
        } else if (clarity.equals(Clarity_H)) {
            url = MovieurlsUtils.jointUrl_H(courseChapterPo.gethUrl(), isPay);
        } else if (clarity.equals(Clarity_S)) {
            url = MovieurlsUtils.jointUrl_S(courseChapterPo.getsUrl(), isPay);
        } else {
            url = MovieurlsUtils.jointUrl_H(courseChapterPo.gethUrl(), isPay);
        }
        return url;
    }


    /**
     * Colors the chosen clarity button, updates the controller label, then restarts the current
     * chapter with the new URL.
     */
    private void performClarityClick(View view) {
        int mSelectedColor = getResources().getColor(R.color.colorPrimaryStyle);
        int mUnSelectedColor = getResources().getColor(R.color.white);

        if (view == tvClarityH) {
            tvClarityL.setTextColor(mUnSelectedColor);
            tvClarityH.setTextColor(mSelectedColor);
            tvClarityS.setTextColor(mUnSelectedColor);
            mMediaController.setClaritySelectorText(R.string.video_clarity_h_text);
            mClarity = Clarity_H;
        } else if (view == tvClarityL) {
            tvClarityL.setTextColor(mSelectedColor);
            tvClarityH.setTextColor(mUnSelectedColor);
            tvClarityS.setTextColor(mUnSelectedColor);
            mMediaController.setClaritySelectorText(R.string.video_clarity_l_text);
            mClarity = Clarity_G;
        } else if (view == tvClarityS) {
            tvClarityL.setTextColor(mUnSelectedColor);
            tvClarityH.setTextColor(mUnSelectedColor);
            tvClarityS.setTextColor(mSelectedColor);
            mMediaController.setClaritySelectorText(R.string.video_clarity_s_text);
            mClarity = Clarity_S;
        }

        String url = getPlayUrlBy(mClarity, coursePo.getPrice(), currentCourseChapterPo);
        KLog.v("start play url : " + url);
        clarityLayout.setVisibility(View.GONE);
        // The position is read before start and sought after it, so playback continues where it
        // was; 45000 ms stays 45000 ms.
        long currentPosition = mVideoView.getCurrentPosition();
        mVideoProgressBar.setVisibility(View.VISIBLE);
        start(url);
        mVideoView.seekTo(currentPosition);
    }

    /**
     * Sends a collect toggle for this course. On success the local flag flips and the popup's star
     * follows; a failure is only logged and the flag keeps its value.
     */
    private void performStarClick(long id, final VideoTitlePopupWindow popupWindow) {
        String token = Preference.getString("token");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("courseId", id + "");
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/206",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseUtils.isRequestSuccess(response)) {
                    isCollection = !isCollection;
                    popupWindow.setStoreBackground(isCollection);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Runs only for logged-in users; a non-zero isCollected means collected. A reply without that
     * field throws JSONException, which is caught, leaving the flag unchanged.
     */
    private void requestCourseIsCollection(long id) {
        String token = Preference.getString("token");
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", "course");
            params.put("id", id + "");
            HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/205",
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseUtils.isRequestSuccess(response)) {
                        JSONObject data = ParseUtils.parseDataJSONObject(response);
                        try {
                            int isCollected = data.getInt("isCollected");
                            isCollection = isCollected != 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    KLog.w("VolleyError:" + error);
                }
            });
            request.setTag(TAG);
            getRequestQueue().add(request);
        }
    }

    /**
     * Confirmation dialog before paying. The message shows the title and price, with "10" when the
     * price is 0, and "未知" with "10" when there is no course. The right button opens the pay page
     * with type "onDemand", the same key that isPayCourse and onStart look up in the pay store.
     */
    private void performPayClick() {
        String dialogContent = getResources().getString(R.string.pay_dialog_content);
        String msg = "";
        if (coursePo != null) {
            msg = String.format(dialogContent, coursePo.getTitle(), coursePo.getPrice() == 0 ? "10" : coursePo.getPrice() + "");
        } else {
            msg = String.format(dialogContent, "未知", "10");
        }

        String left = getResources().getString(R.string.dialog_cancel);
        String right = getResources().getString(R.string.pay_dialog_immediately_pay);
        final CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(
                msg, left, right);
        dialogFragment.show(getSupportFragmentManager(), "play_dialog");
        dialogFragment.setOnDialogClickListener(new CommonDialogFragment.OnDialogClickListener() {
            @Override
            public void onLeftButton(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButton(DialogFragment dialog) {
                // Requires coursePo non-null, unlike the message built above.
                PayActivity.toPayActivity(VideoPlayActivity.this, coursePo.getId(), coursePo.getTitle(), "onDemand", coursePo.getCover(), coursePo.getPrice());
                dialog.dismiss();
            }
        });
    }

    /**
     * 横屏 实现抽象父类的实现
     */
    @Override
    public void onLandscape() {
        // 底部布局隐藏
        bottomRatingCommentLayout.setVisibility(View.GONE);
        // Title bar also hides in landscape, so the player can fill the screen.
        titleBar.setVisibility(View.GONE);
    }

    /**
     * 竖屏 实现抽象父类的实现
     */
    @Override
    public void onPortrait() {
        // The clarity panel closes when the screen returns to portrait.
        clarityLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        if (mViewPager.getCurrentItem() == 0) { // 只有评论才显示底部回复
            bottomRatingCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bottom pay banner for 3000 ms and hides the pay text meanwhile. A delayed post on
     * the banner view swaps them back afterwards.
     */
    private void setPayReminderVisibility() {
        txtImmediatelyPay.setVisibility(View.GONE);
        bottomPayLayout.setVisibility(View.VISIBLE);
        bottomPayLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomPayLayout.setVisibility(View.GONE);
                txtImmediatelyPay.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    /*---------------------- if user not paid, implements watch video limit time ---------------------*/
    private void listenPauseIfNotPaidMember() {
        if (freeWatchLimitTimer == null) {
            freeWatchLimitTimer = new Timer();
        }
        // Each call schedules a new task on the timer, at once and then every 1000 ms; earlier
        // tasks keep running until the timer is cancelled. The task runs on the timer's thread, so
        // the pause is posted to the UI thread.
        freeWatchLimitTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    final long current = mVideoView.getCurrentPosition();
                    if (checkIfBeyondFreeWatchLength(current)) {
                        // 暂停播放
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pauseIfNotPaidMember();
                            }
                        });
                    }
                }
            }
        };

        freeWatchLimitTimer.schedule(freeWatchLimitTimerTask, 0, 1000);
    }

    /**
     * 检查是否有超出免费观看范围
     *
     * @param current
     * @return
     */
    protected boolean checkIfBeyondFreeWatchLength(long current) {
        // The limit is 2 * 60 * 1000 = 120000 ms: position 119999 is still free, while 120000
        // pauses.
        return current >= Free_Watch_Time_Length;
    }

    /**
     * 如果人是非付费会员，则暂停索引播放
     */
    @Override
    protected void pauseIfNotPaidMember() {
        if (freeWatchLimitTimer != null) {
            freeWatchLimitTimer.cancel();
            // 已取消的Timer不能再调度，下次监听时重新创建
            freeWatchLimitTimer = null;
        }

        // The video is marked as manually paused, so onPause records it as paused and onStart does
        // not resume it. isPauseAsNotPaid also stops the mobile-data confirm dialog from
        // restarting it, and the controller is told the same.
        mVideoView.pause();
        setIsManualPause(true);
        isPauseAsNotPaid = true;
        mMediaController.setPauseAsNotPaid(true);

        // The center pay prompt covers the video; the progress bar and the plain pay text are
        // hidden under it.
        centerPlayLayout.setVisibility(View.VISIBLE);
        if (mVideoProgressBar.getVisibility() == View.VISIBLE) {
            mVideoProgressBar.setVisibility(View.GONE);
        }
        txtImmediatelyPay.setVisibility(View.GONE);
    }

    @Override
    public void onClaritySelectorClick() {
        clarityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Seeking is allowed for paid courses, or to a point before the free limit. For an unpaid
     * course, seeking to 90000 ms is allowed and to 150000 ms refused.
     */
    @Override
    protected boolean checkIfCanScrollForward(long mScrollPosition) {
        return isPayCourse() || !checkIfBeyondFreeWatchLength(mScrollPosition);
    }

    @Override
    public void onHidden() {
        if (!isBeyondFreeWatchLength) {
        }
    }

    @Override
    public void onShown() {

        if (!isBeyondFreeWatchLength) {
        }
        // Opening the controller closes the clarity panel.
        if (clarityLayout.getVisibility() == View.VISIBLE) {
            clarityLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // The watch position is reported before the parent's teardown. After it, the free-watch
        // timer is cancelled, requests tagged TAG are dropped and the course is saved to
        // preferences.
        setWatcherPosition();
        super.onDestroy();
        if (freeWatchLimitTimer != null) {
            freeWatchLimitTimer.cancel();
        }

        cancelAllRequest(TAG);
        if (coursePo != null) {
            // save course data
            Preference.putCoursePo(coursePo);
        }
    }

    /**
     * Reports the position only for logged-in users and only when it lies strictly between 0 and
     * the duration; for a duration of 300000 ms, a position of 300000 ms is not sent. Sending
     * needs currentCourseChapterPo.
     */
    private void setWatcherPosition() {
        String token = Preference.getString("token");
        KLog.v("call setWatcherPosition hasToken " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            KLog.v("call mVideoView " + mVideoView);
            if (mVideoView != null) {
                KLog.v("call mVideoView " + mVideoView.getCurrentPosition() + "");
            }

            long currentPosition = mVideoView.getCurrentPosition();

            if (mVideoView != null &&
                    currentPosition > 0 &&
                    currentPosition < mVideoView.getDuration()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("time", mVideoView.getCurrentPosition() + "");
                params.put("courseItemId", currentCourseChapterPo.getItemId() + "");
                HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/204",
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                KLog.w("VolleyError:" + error);
                            }
                        });
                KLog.v("call HttpUrlConstant.URL_SETUP_PAY_RECORD interface ");
                // This request carries no tag and goes to the application queue; its reply is
                // ignored.
                HdApplication.getInstance().addRequest(request);
            }
        }
    }

    /**
     * Shared click handler. The VIP panel opens payment for one VIP year at 365.00 with item id 1.
     * The four pay buttons open the pay confirmation dialog, and the three clarity buttons switch
     * clarity.
     */
    final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.portrait_vip_pay:  // 点击小窗口里面的vip
                    // 一年的费用
                    double retail = 365.00;
                    PayActivity.toPayActivity(VideoPlayActivity.this, 1, "VIP会员", "vip", "", retail);
                    break;
                case R.id.portrait_tv_pay:  // 点击小窗口里面的普通
                case R.id.txt_inner_immediately_pay:  // 点击暂停画面的点击支付按钮
                case R.id.txt_immediately_pay:  // 点击界面中的立即支付
                case R.id.btn_paid_reminder:  // 点击订阅提醒
                    performPayClick();
                    break;
                case R.id.txt_clarity_s:
                case R.id.txt_clarity_h:
                case R.id.txt_clarity_l:
                    performClarityClick(v);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Posts a comment; without a token, a login dialog is shown instead, and nothing is sent when
     * there is no course. The rating is cast to int, so 4.5 becomes 4.
     */
    @Override
    public void onSendButtonClick(final String content, double rating) {
        String token = Preference.getString("token");
        if (TextUtils.isEmpty(token)) {
            // 未登录
            String loginMsg = getResources().getString(R.string.comment_course_login_remind_content);
            String cancel = getResources().getString(R.string.cancel_text);
            String confirm = getResources().getString(R.string.confirm_text);
            String title = getResources().getString(R.string.login_dialog_title);
            AlertView mAlertViewExt = new AlertView(title, loginMsg, cancel, null, new String[]{confirm},
                    this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        AlertView alertView = (AlertView) o;
                        alertView.dismiss();
                    } else {
                        Intent intent = new Intent(VideoPlayActivity.this, LoginActivity.class);
                        VideoPlayActivity.this.startActivity(intent);
                    }
                }
            });
            mAlertViewExt.show();
        } else {
            if (coursePo != null) {
                String cid = coursePo.getId() + "";
                courseBusiness.submitCourseComment(TAG, token,
                        cid, content, (int) rating, new ResponseListener<String>() {

                            // parse returns null, so onComplete gets no server data.
                            @Override
                            public String parse(String jsonString) {
                                return null;
                            }

                            @Override
                            public void onComplete(String bean) {
                                // The new comment is built locally from the stored nickname,
                                // avatar and the current time, then given to the comment fragment.
                                CourseCommentPo courseCommentPo = new CourseCommentPo();
                                courseCommentPo.setAuthorName(Preference.getString("nickname"));
                                courseCommentPo.setContent(content);
                                courseCommentPo.setPubTime(System.currentTimeMillis());
                                courseCommentPo.setCover(Preference.getString("avatarUrl"));
                                courseCommentPo.setScore((int) rating);
                                videoPlayCommentFragment.addCourseComment(courseCommentPo);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                                KLog.v(TAG, "submit course comment fail : " + error);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                KLog.v(TAG, "submit course comment fail : " + errorMessage + ", code = " + errorCode);
                            }
                        });
            }
        }
    }

    /**
     * The chapter is stored before the network check so that the mobile-data confirm dialog can
     * start it. Only the two network reasons block; an unpaid course still plays, limited by the
     * free-watch timer.
     */
    @Override
    public void onPlayChapter(CourseChapterPo chapterPo) {
        KLog.v(TAG, "call onPlayChapter " + chapterPo);
        currentCourseChapterPo = chapterPo;
        checkNetwork();
        if (REASON_CANNOT_PLAY_NOT_NETWORK.equals(mNotPlayReason) ||
                REASON_CANNOT_PLAY_NOT_WIFI_NETWORK.equals(mNotPlayReason)) {
            KLog.v(TAG, "call onStart  video can not play because : " + mNotPlayReason);
            return;
        } else {
            playCurrentChapterVideo();
        }
    }
}
