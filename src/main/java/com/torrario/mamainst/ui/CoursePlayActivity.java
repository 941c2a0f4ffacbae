/*
 * Shows one course as a video player pane, a purchase pane and three swipeable tabs (introduction,
 * ratings, chapters), and keeps all of them in step around a single CoursePo. The course arrives
 * either as a parcelled object or as a numeric id. With only an id, it is fetched through
 * CourseBusiness and pushed to the fragments when the reply comes back. The player and pay panes
 * get the course through the OnCoursePlayListener set, while the tab fragments are handed it
 * directly and reloaded through notifyRetryLoad. Title-bar clicks handle back, share and favourite
 * toggling, and the favourite state lives in isCollection and is mirrored by the star icon. Buy
 * buttons lead to a confirmation dialog or the pay screen, and the bottom bar posts comments that
 * are inserted into the list locally on success.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.data.CourseCommentPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.CommonDialogFragment;
import com.torrario.mamainst.ui.fragment.CourseChapterFragment;
import com.torrario.mamainst.ui.fragment.CourseCommentFragment;
import com.torrario.mamainst.ui.fragment.CourseIntroduceFragment;
import com.torrario.mamainst.ui.fragment.CoursePayFragment;
import com.torrario.mamainst.ui.fragment.CoursePlayFragment;
import com.torrario.mamainst.ui.listener.OnBuyButtonClickListener;
import com.torrario.mamainst.utils.BaiduUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShareUtils;
import com.torrario.mamainst.widget.BottomRatingCommentLayout;
import com.torrario.mamainst.widget.PlayerTitleBar;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放界面
 */

public class CoursePlayActivity extends BaseActivity implements
        PlayerTitleBar.OnTitleBarClickListener,
        OnBuyButtonClickListener,
        BottomRatingCommentLayout.OnSendButtonClickListener {
    /**
     * Used both as the log tag and as the Volley tag for every request this screen queues.
     */
    private static final String TAG = "CoursePlayActivity";

    /**
     * Extra key for a parcelable CoursePo; when present the screen can render without a network
     * round trip.
     */
    public static final String KEY_COURSE = "key_course";
    /**
     * Extra key for a long course id, read only when KEY_COURSE is absent, with -1 meaning not
     * supplied.
     */
    public static final String KEY_COURSE_ID = "key_course_id";
    private PlayerTitleBar titleBar;
    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private BottomRatingCommentLayout bottomRatingCommentLayout;
    private View bottomLayout;
    private FrameLayout videoContainer;
    private FrameLayout payContainer;
    private CoursePlayFragment coursePlayFragment;
    private CoursePayFragment coursePayFragment;

    /**
     * Tab titles in pager order; initViewPager adds the introduction, comment and chapter
     * fragments in this same order, so the two lists must stay aligned.
     */
    private String[] mTitles = new String[]{"简介", "评价", "课时"};

    /**
     * Current course, null until it arrives through the intent or the requestCourse callback, so
     * each use sits behind a null check or on a path that follows one.
     */
    private CoursePo mCoursePo;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPageAdapter;
    private CourseIntroduceFragment introduceFragment;
    private CourseCommentFragment commentFragment;
    private CourseChapterFragment chapterFragment;
    /**
     * Favourite flag, set from the server query in requestCourseIsCollection and flipped locally
     * after each successful toggle request, then shown by setStarViewBackground.
     */
    private boolean isCollection;
    /**
     * Fragments reached by notifyAllFragment; being a set, the same fragment added twice is still
     * notified once.
     */
    private Set<OnCoursePlayListener> mListenerList = new HashSet<>();

    /**
     * Course id as text for the share-record request; it is built in onCreate and onNewIntent does
     * not update it.
     */
    private String shareCourseId = null;

    /**
     * Launches with a full course object, so onCreate can notify the fragments at once and skips
     * fetching the course.
     */
    public static void toActivity(Context context, CoursePo coursePo) {
        Intent intent = new Intent(context, CoursePlayActivity.class);
        intent.putExtra(KEY_COURSE, coursePo);
        context.startActivity(intent);
    }

    /**
     * Launches with only an id; onCreate then fetches the course, and the fragments stay empty
     * until the reply arrives.
     */
    public static void toActivity(Context context, long courseId) {
        Intent intent = new Intent(context, CoursePlayActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_play);
        Intent intent = getIntent();
        // Stays -1 when a CoursePo is present, because it is only used on the fetch path.
        long courseId = -1;
        if (intent != null) {
            mCoursePo = intent.getParcelableExtra(KEY_COURSE);
            if(mCoursePo == null){
                courseId = intent.getLongExtra(KEY_COURSE_ID,-1);
                // With neither extra supplied, the id falls back to getNotificationTypeId, so a
                // launch without extras still names a course.
                if(courseId == -1){
                    courseId = BaiduUtils.getNotificationTypeId();
                }
            }
        }
        // Order matters: initView creates coursePlayFragment and coursePayFragment, initViewPager
        // links the chapter fragment to the player, and bindFragmentListener registers both panes
        // before notifyAllFragment can reach them.
        initView();
        initViewPager();
        bindFragmentListener();
        if(mCoursePo != null){
            notifyAllFragment(mCoursePo);
        }

        // Sets the title and the pay pane visibility when a course is known; with only an id this
        // does nothing here and runs again from the fetch callback.
        initData();
        try {
            // For example, a parcelled course with id 42 gives "42", and an id-only launch with 7
            // gives "7".
            shareCourseId = "" + (mCoursePo != null ? mCoursePo.getId() : courseId);
        } catch (Exception e) {
        }
        // The favourite query runs on both paths, but only the id path also fetches the course
        // itself.
        if (mCoursePo != null) {
            requestCourseIsCollection(mCoursePo.getId());
        } else {
            requestCourseIsCollection(courseId);
            requestCoursePoByCourseId(courseId);
        }
    }

    /**
     * Fetches the course by id, then repeats the startup steps that needed it: notify the player
     * and pay panes, set the title and pay visibility, and load the three tabs. A null bean or an
     * error leaves the screen as it was, with only a log entry.
     */
    private void requestCoursePoByCourseId(long courseId) {
        CourseBusiness business = new CourseBusiness(this);
        business.requestCourse(TAG, courseId, new ResponseListener<CoursePo>() {
            @Override
            public void onError(int code, String message) {
                KLog.v(TAG, "requestCoursePoByCourseId code : " + code +", message=" + message);
            }

            @Override
            public void onComplete(CoursePo bean) {
                KLog.v(TAG, "requestCoursePoByCourseId : " + bean);
                // Replaces the previous course even when the bean is null, but the follow-up steps
                // run only for a non-null one.
                mCoursePo = bean;
                if (mCoursePo != null) {
                    notifyAllFragment(mCoursePo);
                    initData();
                    notifyRetryLoad();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Runs when the existing instance receives a new intent. With a parcelled course it refreshes
     * every view in place, otherwise it fetches by id. Unlike onCreate there is no notification
     * fallback, so a missing id sends -1 to both requests.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mCoursePo = intent.getParcelableExtra(KEY_COURSE);
            if (mCoursePo != null) {
                // The adapter already exists after onCreate, so this call reaches notifyRetryLoad
                // and reloads the three tabs with the new course rather than rebuilding them.
                initViewPager();
                notifyAllFragment(mCoursePo);
                initData();
                requestCourseIsCollection(mCoursePo.getId());
            } else {
                mCoursePo = null;
                long courseId = intent.getLongExtra(KEY_COURSE_ID, -1);
                requestCourseIsCollection(courseId);
                requestCoursePoByCourseId(courseId);
            }
        }
    }

    /**
     * Looks up the views and adds the player and pay fragments to their containers; commit is
     * asynchronous, so the fragment objects exist here but may not be attached yet.
     */
    private void initView() {
        titleBar = (PlayerTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(this);
        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        bottomRatingCommentLayout = (BottomRatingCommentLayout) findViewById(R.id.bottomRatingCommentLayout);
        bottomRatingCommentLayout.setOnSendButtonClickListener(this);
        bottomLayout = findViewById(R.id.bottom_layout);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        coursePlayFragment = new CoursePlayFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.video_container, coursePlayFragment).commit();
        payContainer = (FrameLayout) findViewById(R.id.pay_container);
        coursePayFragment = new CoursePayFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.pay_container, coursePayFragment).commit();
    }

    /**
     * Registers the two panes for course notifications and routes both of their buy buttons to
     * this activity's OnBuyButtonClickListener methods.
     */
    private void bindFragmentListener() {
        mListenerList.add(coursePlayFragment);
        mListenerList.add(coursePayFragment);
        coursePlayFragment.setBuyButtonClickListener(this);
        coursePayFragment.setBuyButtonClickListener(this);
    }

    /**
     * Builds the three tabs once; later calls see a non-null adapter and only reload data through
     * notifyRetryLoad. Course fields are set on the tab fragments only if the course is already
     * known; otherwise loadData supplies it later.
     */
    private void initViewPager() {
        if (mFragmentPageAdapter == null) {
            introduceFragment = new CourseIntroduceFragment();
            if (mCoursePo != null) {
                introduceFragment.setCourseId(mCoursePo.getId());
                introduceFragment.setTeacherId(mCoursePo.getTeacherId());
                introduceFragment.setCourseInfo(mCoursePo.getIntro());
            }

            commentFragment = new CourseCommentFragment();
            if (mCoursePo != null) {
                commentFragment.setCourseId(mCoursePo.getId());
            }
            chapterFragment = new CourseChapterFragment();
            if (chapterFragment != null)
                chapterFragment.setCoursePo(mCoursePo);
            // Links the chapter list and the player in both directions: the chapter list tells the
            // player which chapter to play, and the player reports the chapter it plays back to
            // the list.
            chapterFragment.setOnPlayChapterVideoListener(coursePlayFragment);
            coursePlayFragment.setOnChapterPlayListener(chapterFragment);

            mFragments.add(introduceFragment);
            mFragments.add(commentFragment);
            mFragments.add(chapterFragment);
            mFragmentPageAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
            // A limit equal to the page count (3 here) keeps all tab pages alive while swiping, so
            // switching tabs does not recreate them.
            mViewPager.setOffscreenPageLimit(mFragments.size());
            mViewPager.setAdapter(mFragmentPageAdapter);
            mSlidingTabStrip.setViewPager(mViewPager);
            mViewPager.setCurrentItem(0);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The rating and comment bar is visible only on the comment tab; its first
                    // state comes from the layout, since this listener fires only when the page
                    // changes.
                    if (mFragmentPageAdapter.getItem(position) == commentFragment) {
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
            notifyRetryLoad();
        }
    }

    /**
     * Reloads all three tabs with the current course; it does nothing while the course is still
     * null.
     */
    public void notifyRetryLoad() {
        if(mCoursePo != null){
            introduceFragment.loadData(mCoursePo);
            chapterFragment.loadData(mCoursePo);
            commentFragment.loadData(mCoursePo);
        }
    }

    /**
     * Hides the pay pane when CourseUtils reports the course as paid; nothing here shows it again,
     * so once hidden it stays hidden.
     */
    private void initData() {
        if (mCoursePo != null) {
            titleBar.setTitle(mCoursePo.getTitle());
            boolean isPay = CourseUtils.isPayCourse(mCoursePo);
            if (isPay) {
                payContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the orientation from the current resources rather than newConfig. In landscape the
     * title bar and bottom area are hidden and the system bars enter immersive mode; in portrait
     * they all return.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortrait();
        }
    }

    private void onPortrait() {
        showSystemUI();
        titleBar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void onLandscape() {
        hideSystemUIByImmersiveSticky();
        titleBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 打开沉浸模式, 需要API19以上版本
     */
    private void hideSystemUIByImmersiveSticky() {
        // The LAYOUT_* flags lay the content out as if the bars were hidden, so the video does not
        // jump when they reappear. Sticky immersive mode lets a swipe show the bars briefly
        // without clearing the flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUI() {
        // Clearing all flags in one call undoes every flag set by hideSystemUIByImmersiveSticky.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment references so no notification reaches them after destruction.
        mListenerList.clear();
    }

    /**
     * In landscape, back rotates to portrait instead of leaving. This sets a fixed portrait
     * request, so later device rotation follows that request.
     */
    @Override
    public void onBackPressed() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            finish();
        }
    }

    /**
     * Delivers the course to each registered pane. A null course or an empty set does nothing, and
     * a null entry ends the loop early, so any listeners after it are skipped.
     */
    private void notifyAllFragment(final CoursePo coursePo) {
        if (mListenerList == null || mListenerList.size() <= 0 || coursePo == null)
            return;

        for (OnCoursePlayListener listener : mListenerList) {
            if (listener == null) {
                return;
            }
            listener.onCourseLoad(coursePo);
        }
    }

    /**
     * Same traversal and early exits as notifyAllFragment, but calls onNetworkError.
     */
    private void notifyAllFragmentNetworkError() {
        if (mListenerList == null || mListenerList.size() <= 0) {
            return;
        }
        for (OnCoursePlayListener listener : mListenerList) {
            if (listener == null) {
                return;
            }
            listener.onNetworkError();
        }
    }

    /**
     * Positions come from PlayerTitleBar: -1 closes the screen, 1 shares the current chapter, 2
     * toggles the favourite, and any other value is ignored.
     */
    @Override
    public void onTitleBarClick(final int position) {
        switch (position) {
            // back
            case -1:
                finish();
                break;
            // share
            case 1:
                // Sharing needs a chapter that is playing. The link takes the course id and the
                // chapter's item id, so course 42 with item 5 fills the two %d placeholders with
                // 42 and 5.
                if (coursePlayFragment != null && coursePlayFragment.getCurrentPlayChapterPo() != null) {
                    CourseChapterPo chapterPo = coursePlayFragment.getCurrentPlayChapterPo();
                    String title = chapterPo.getTitle();
                    String teacherName = mCoursePo.getTeacherName();
                    String shareUrl = String.format(Locale.CHINA, "http://web.courses.example/m/course/course_data?courseId=%d&itemId=%d"
                            , mCoursePo.getId(), chapterPo.getItemId());
                    ShareUtils.shareUrl(this, title, teacherName, shareUrl);
                    // The record request is sent as soon as the share sheet is opened, whether or
                    // not the user completes the share.
                    setShareRecord(shareCourseId);
                }

                break;
            // collect / uncollect
            case 2:
                if (mCoursePo != null) {
                    // The token may be empty here; unlike the favourite query, the request is sent
                    // anyway and the server reply decides.
                    String token = Preference.getString("token");
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("courseId", "" + mCoursePo.getId());
                    HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/206", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ParseUtils.isRequestSuccess(response)) {
                                // The reply carries no new state, so the local flag is inverted; a
                                // failed or lost reply leaves both the flag and the icon
                                // unchanged.
                                isCollection = !isCollection;
                                setStarViewBackground();
                            } else if (ParseUtils.responseParseCode(response) == 999996) {
                                Toast.makeText(CoursePlayActivity.this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            KLog.w("VolleyError:" + volleyError);
                        }
                    });
                    request.setTag(TAG);
                    getRequestQueue().add(request);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records a share on the server; the reply is ignored and errors are only logged.
     */
    private void setShareRecord(String shareCourseId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("courseId", shareCourseId);
        String url = DomainConstant.DOMAIN_NAME + "v1/212";
        HdGetRequest request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                KLog.w("VolleyError:" + volleyError);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Queries the favourite state and sets the star icon; without a stored token nothing is sent
     * and the star keeps its default.
     */
    private void requestCourseIsCollection(long courseId) {
        String token = Preference.getString("token");
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", "course");
            params.put("id", "" + courseId);
            HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/205", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ParseUtils.isRequestSuccess(response)) {
                                JSONObject object = ParseUtils.parseDataJSONObject(response);
                                try {
                                    // Any non-zero value counts as favourited; a missing field
                                    // throws JSONException, which is logged and leaves the flag
                                    // unchanged.
                                    int collectionInt = object.getInt("isCollected");
                                    isCollection = collectionInt != 0;
                                    setStarViewBackground();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    KLog.w("VolleyError:" + volleyError);
                }
            });
            request.setTag(TAG);
            getRequestQueue().add(request);
        }
    }

    /**
     * The second right-hand icon of the title bar is the star; it shows the filled drawable while
     * isCollection is true.
     */
    private void setStarViewBackground() {
        if (isCollection) {
            titleBar.setRightImageView2Src(R.drawable.video_play_page_stared);
        } else {
            titleBar.setRightImageView2Src(R.drawable.video_play_page_star);
        }
    }

    /**
     * Opens the pay screen for the VIP membership with fixed arguments, independent of the current
     * course.
     */
    @Override
    public void OnVipBuy() {
        PayActivity.toPayActivity(this, 1, "VIP会员", "vip", "", 198);
    }

    /**
     * The course buy buttons of both panes land here and go through the confirmation dialog.
     */
    @Override
    public void onCourseBuy() {
        performPayClick();
    }

    /**
     * Without a token, shows a login dialog instead of posting. With one, posts the comment for
     * the current course and, on success, builds a local comment entry so it appears without
     * reloading the list.
     */
    @Override
    public void onSendButtonClick(final String content, final double rating) {
        String token = Preference.getString("token");
        if (TextUtils.isEmpty(token)) {
            String loginMsg = getResources().getString(R.string.comment_course_login_remind_content);
            String cancelString = getResources().getString(R.string.cancel_text);
            String confirmString = getResources().getString(R.string.confirm_text);
            String dialogTitle = getResources().getString(R.string.login_dialog_title);
            AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null, new String[]{confirmString}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position -1 is the cancel button of this dialog, which dismisses it; the
                    // single confirm button opens the login screen.
                    if (position == -1) {
                        ((AlertView) o).dismiss();
                    } else {
                        Intent intent = new Intent(CoursePlayActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            mAlertViewExt.show();
        } else {
            if (mCoursePo != null) {
                String courseId = "" + mCoursePo.getId();
                CourseBusiness business = new CourseBusiness(this);
                // The rating is cast to int, so 4.5 stars is sent as 4.
                business.submitCourseComment(TAG, token, courseId, content, (int)rating, new ResponseListener<String>() {
                    @Override
                    public void onError(int code, String message) {
                        KLog.v(TAG, "submit course comment fail : " + message + ", code = " + code);
                    }

                    @Override
                    public String parse(String jsonString) {
                        return null;
                    }

                    @Override
                    public void onComplete(String bean) {
                        CourseCommentPo commentPo = new CourseCommentPo();
                        commentPo.setAuthorName(Preference.getString("nickname"));
                        commentPo.setContent(content);
                        // The publication time comes from the device clock in milliseconds, not
                        // from the server.
                        commentPo.setPubTime(System.currentTimeMillis());
                        commentPo.setCover(Preference.getString("avatarUrl"));
                        commentPo.setScore((int)rating);
                        commentFragment.addCourseComment(commentPo);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(CoursePlayActivity.this,R.string.network_connection_fail_prompt,Toast.LENGTH_SHORT).show();
                        KLog.v(TAG, "submit course comment fail : " + error);
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation before paying. The course title and price fill the pay_dialog_content
     * format string, and the right button opens PayActivity with type "onDemand".
     */
    private void performPayClick() {
        if (mCoursePo != null) {
            String contentString = getResources().getString(R.string.pay_dialog_content);
            String content = null;
            if (mCoursePo != null) {
                content = String.format(contentString, mCoursePo.getTitle(), mCoursePo.getPrice());
            }
            String left = getResources().getString(R.string.dialog_cancel);
            String right = getResources().getString(R.string.pay_dialog_immediately_pay);
            CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(content, left, right);
            dialogFragment.show(getSupportFragmentManager(), "play_dialog");
            dialogFragment.setOnDialogClickListener(new CommonDialogFragment.OnDialogClickListener() {
                @Override
                public void onLeftButton(final DialogFragment fragment) {
                    fragment.dismiss();
                }

                @Override
                public void onRightButton(final DialogFragment fragment) {
                    PayActivity.toPayActivity(CoursePlayActivity.this, mCoursePo.getId()
                            , mCoursePo.getTitle(), "onDemand",
                            mCoursePo.getCover(), mCoursePo.getPrice());
                    fragment.dismiss();
                }
            });
        }
    }

    /**
     * Implemented by the player and pay fragments, which are told when a course has loaded or a
     * network error has occurred.
     */
    public interface OnCoursePlayListener {

        void onCourseLoad(CoursePo coursePo);

        void onNetworkError();
    }
}
