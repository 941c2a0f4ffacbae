/*
 * Plays one live session and wraps it in portrait controls: a pay bar, a title bar and a two-tab
 * pager with the chat and an introduction. The LivePo comes from the launching Intent, either as a
 * Parcelable or as an id that requestLiveInfo resolves through LiveBusiness. livePo is the shared
 * state: showLive pushes it into the chat fragment, the player fragment and the introduction, and
 * initData updates the pay bar from it. onNewIntent can switch the screen to a different live
 * without recreating it. Landscape hides the title bar, the comment bar and the system bars, and
 * Back in landscape only returns to portrait. Requests tagged with TAG are cancelled in onDestroy.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.LiveBusiness;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.LiveInteractFragment;
import com.torrario.mamainst.ui.fragment.LivePlayFragment;
import com.torrario.mamainst.ui.fragment.VideoPlayIntroductionFragment;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播播放界面
 */
public class LivePlayActivity extends BaseActivity implements PlayerTitleBar.OnTitleBarClickListener, View.OnClickListener, BottomRatingCommentLayout.OnSendButtonClickListener {
    // 接收来自主页卡片点进来
    private static final String KEY_LIVE_PO = "KEY_LIVE_PO";
    /**
     * Intent key for the long live id, used when no LivePo Parcelable is passed.
     */
    private static final String KEY_LIVE_PO_ID = "KEY_LIVE_PO_ID";

    public static final String TAG = "LivePlayActivity";

    private View portraitPayLayout;
    private TextView tvPortraitPay;
    private TextView tvPortraitPrice;

    private PlayerTitleBar titleBar;

    private BottomRatingCommentLayout bottomRatingCommentLayout;

    private LivePo livePo;

    private LivePlayFragment livePlayFragment;
    private LiveInteractFragment liveInteractFragment;
    private VideoPlayIntroductionFragment videoPlayIntroductionFragment;

    // 下面是ViewPager条目代码↓↓↓↓
    private String[] mTitles = {"互动", "简介"};
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;

    /**
     * Pager pages in tab order: index 0 is the chat fragment and index 1 the introduction,
     * matching mTitles.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    // 下面是ViewPager条目代码↑↑↑↑

    private boolean isReport;

    /**
     * Passes the whole LivePo as a Parcelable.
     */
    public static void toActivity(final Context context, LivePo livePo) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra(KEY_LIVE_PO, livePo);
        context.startActivity(intent);
    }

    /**
     * Passes only the id; onCreate then fetches the full LivePo over the network.
     */
    public static void toActivity(final Context context, long liveId) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra(KEY_LIVE_PO_ID, liveId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A Parcelable LivePo is used as is; with no Parcelable, the live is fetched by id
            // instead.
            livePo = getIntent().getParcelableExtra(KEY_LIVE_PO);
            if (livePo == null) {
                long liveId = getIntent().getLongExtra(KEY_LIVE_PO_ID, -1);
                // -1 is the default returned when the id extra is absent, and in that case the id
                // comes from BaiduUtils.getNotificationTypeId.
                if (liveId == -1) {
                    liveId = BaiduUtils.getNotificationTypeId();
                }
                // The fetch only starts here; its result is applied in onComplete, which calls
                // showLive, so the views and fragments built below are not blocked by it.
                requestLiveInfo(liveId);
            }
        }
        setContentView(R.layout.activity_live_play2);

        initView();
        initViewPager();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntent would otherwise keep returning the Intent that
        // first created the activity.
        setIntent(intent);
        if (getIntent() != null) {
            livePo = getIntent().getParcelableExtra(KEY_LIVE_PO);
            if (livePo == null) {
                long liveId = getIntent().getLongExtra(KEY_LIVE_PO_ID, -1);
                if (liveId == -1) {
                    liveId = BaiduUtils.getNotificationTypeId();
                }
                requestLiveInfo(liveId);
            } else {
                // A LivePo already in the Intent can be shown at once without a network round
                // trip.
                showLive();
            }
        }
    }

    private void requestLiveInfo(long liveId) {
        LiveBusiness business = new LiveBusiness(this);
        business.requestLiveInfo(TAG, liveId, new ResponseListener<LivePo>() {
            @Override
            public void onError(int code, String message) {
                KLog.v(TAG, "requestLiveInfo code : " + code + ", message=" + message);
                Toast.makeText(LivePlayActivity.this, R.string.network_connection_fail_prompt, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(LivePo bean) {
                KLog.v(TAG, "onComplete bean : " + bean);
                // A null result is ignored and livePo keeps its previous value, so no empty live
                // is pushed to the fragments.
                if (bean != null) {
                    livePo = bean;
                    if (videoPlayIntroductionFragment != null) {
                        // The introduction is reloaded here as well as in initData, which showLive
                        // also calls, so it receives the new live twice.
                        videoPlayIntroductionFragment.reLoadData(livePo);
                    }
                    showLive();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(LivePlayActivity.this, R.string.network_connection_fail_prompt, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 聊天、播放器、竖屏详情都换成 livePo 这个直播
     */
    private void showLive() {
        // Each fragment is null-checked, so showLive can run before they are created and skips
        // them in that case.
        if (liveInteractFragment != null) {
            liveInteractFragment.reLoadData(livePo);
        }
        /* 播放器逻辑处理 */
        if (livePlayFragment != null) {
            livePlayFragment.setLivePo(livePo);
            livePlayFragment.resetView();
            // The player is handed the new LivePo, reset, and then asked to decide how to play, in
            // that order, so the old live's state is cleared before the new one starts.
            livePlayFragment.dealWithPlayLogic();
        }
        // 刷新竖屏详情
        initData();
    }

    private void initData() {
        // Does nothing while livePo is still unknown, for example while requestLiveInfo is
        // running, or before initView has bound the pay layout.
        if (livePo != null && portraitPayLayout != null) {
            // 如果已经付费或者免费观看的条件
            if (CourseUtils.isPayLive(livePo)) {
                portraitPayLayout.setVisibility(View.GONE);
            } else {
                portraitPayLayout.setVisibility(View.VISIBLE);

                String format = getResources().getString(R.string.rmb_price_text);
                String price = String.format(format, CourseUtils.getDoubleString(livePo.getPrice()));
                tvPortraitPrice.setText(price);
            }

            if (videoPlayIntroductionFragment != null) {
                videoPlayIntroductionFragment.reLoadData(livePo);
            }
        }
    }

    private void initViewPager() {
        liveInteractFragment = new LiveInteractFragment();
        if (livePo != null) {
            // The chat gets its live id here only if the LivePo is already known; otherwise it
            // gets the live later through reLoadData in showLive.
            liveInteractFragment.setLiveId(livePo.getId());
        }
        mFragments.add(liveInteractFragment);

        videoPlayIntroductionFragment = VideoPlayIntroductionFragment.getInstance(true);
        mFragments.add(videoPlayIntroductionFragment);


        // The title and fragment lists are passed in the same order, so tab i shows mTitles[i]
        // over mFragments.get(i).
        mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 显示评论框
                if (mAdapter.getItem(position) == liveInteractFragment) {
                    bottomRatingCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏评论框
                    bottomRatingCommentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        portraitPayLayout = findViewById(R.id.portrait_pay_layout);
        tvPortraitPrice = (TextView) findViewById(R.id.tv_price_text);
        tvPortraitPay = (TextView) findViewById(R.id.portrait_tv_pay);
        tvPortraitPay.setOnClickListener(this);

        titleBar = (PlayerTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(this);

        bottomRatingCommentLayout = (BottomRatingCommentLayout) findViewById(R.id.bottomRatingCommentLayout);
        bottomRatingCommentLayout.setOnSendButtonClickListener(this);

        // The player fragment is added to its own container outside the pager, so it stays on
        // screen whichever tab is selected.
        livePlayFragment = new LivePlayFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.live_container_layout, livePlayFragment)
                .commit();
        /* 播放器逻辑处理 */
        if (livePo != null) {
            // Only set when the LivePo came with the Intent; a fetched live reaches the player
            // later through showLive.
            livePlayFragment.setLivePo(livePo);
        }
    }


    @Override
    public void onTitleBarClick(int position) {
        // Title bar positions: -1 is back, 1 is share, 2 opens the report screen.
        switch (position) {
            // 返回
            case -1: {
                finish();
                break;
            }
            // 分享
            case 1: {
                if (livePo != null) {
                    String title = livePo.getTitle();
                    String teacherName = livePo.getTeacherName();
                    // Sharing requires a loaded live; it also sends a share record to the server
                    // for that live id.
                    ShareUtils.shareLiveUrl(this, title, teacherName, livePo.getId());
                    setShareRecord("" + livePo.getId());
                }
                break;
            }
            case 2: {
                // 处理纠错事件
                isReport = !isReport;
                Intent intent = new Intent(this, ReportLiveActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 设置分享记录
     */
    private void setShareRecord(String shareLiveId) {
        // Sends the token and the live id as GET parameters; the response body is ignored, and
        // errors are only logged.
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("livecourseId", shareLiveId);
        String url = DomainConstant.DOMAIN_NAME + "v1/212";
        HdGetRequest httpGetRequest = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }
        });
        // Tagging the request with TAG lets onDestroy cancel it through cancelAllRequest.
        httpGetRequest.setTag(TAG);
        getRequestQueue().add(httpGetRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait_tv_pay: {
                if (livePo != null) {
                    // 支付界面
                    PayActivity.toPayActivity(this, livePo.getId(), livePo.getTitle(),
                            "live", livePo.getCover(), livePo.getPrice());
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Branches on the orientation from current resources; any other orientation value leaves
        // the UI unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortrait();
        }
    }

    private void onPortrait() {
        showSystemUI();
        titleBar.setVisibility(View.VISIBLE);
        // The comment bar returns only when the chat tab (index 0) is current, matching the rule
        // in onPageSelected.
        if (mViewPager.getCurrentItem() == 0) {
            // 显示评论框
            bottomRatingCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onLandscape() {
        hideSystemUIByImmersiveSticky();
        titleBar.setVisibility(View.GONE);

        bottomRatingCommentLayout.setVisibility(View.GONE);
    }

    private void hideSystemUIByImmersiveSticky() {
        // These flags lay content out behind the status and navigation bars and hide both;
        // IMMERSIVE_STICKY lets a swipe show them briefly before they hide again.
        int layoutParams = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(layoutParams);
    }

    private void showSystemUI() {
        // SYSTEM_UI_FLAG_VISIBLE clears every flag set in landscape, bringing both system bars
        // back.
        int layoutParams = View.SYSTEM_UI_FLAG_VISIBLE;
        getWindow().getDecorView().setSystemUiVisibility(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only forces portrait and keeps the activity open; a second Back then
        // leaves.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSendButtonClick(String content, double rating) {
        String token = Preference.getString("token");
        // Without a saved token, a login dialog is shown and the message is not sent.
        if (TextUtils.isEmpty(token)) {
            String loginMsg = getResources().getString(R.string.comment_course_login_remind_content);
            String cancelString = getResources().getString(R.string.cancel_text);
            String confirmString = getResources().getString(R.string.confirm_text);
            String dialogTitle = getResources().getString(R.string.login_dialog_title);
            AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null, new String[]{confirmString}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // 取消
                    if (position == -1) {
                        ((AlertView) o).dismiss();
                    } else {
                        // 登录
                        Intent intent = new Intent(LivePlayActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            mAlertViewExt.show();
        } else {
            // The message is sent only when both the chat fragment and the live are present.
            if (liveInteractFragment != null && livePo != null) {
                liveInteractFragment.submitLiveMessage(livePo.getId(), content);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged TAG, such as the share record, so their callbacks do not
        // run against a destroyed activity.
        cancelAllRequest(TAG);
    }
}
