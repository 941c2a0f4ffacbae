/*
 * Builds the "my" tab, which shows a profile header, the most recent course with its completion,
 * and a set of entries that open other screens. Each onStart sends a course-schedule GET request
 * and refreshes the header from Preference, so the tab reflects login changes made on other
 * screens. The response later fills the course card and keeps the first course in coursePo for the
 * play shortcut. All clicks go through the single onClick switch, which sends logged-out users to
 * LoginActivity for the entries that need a token. Both network requests carry TAG and are
 * cancelled together in onDestroy.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.CourseScheduleActivity;
import com.torrario.mamainst.ui.HelpFeedbackActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.MessageActivity;
import com.torrario.mamainst.ui.MyActivityActivity;
import com.torrario.mamainst.ui.MyAddressActivity;
import com.torrario.mamainst.ui.MyCommentsActivity;
import com.torrario.mamainst.ui.MyConcernActivity;
import com.torrario.mamainst.ui.MyConcernCourseActivity;
import com.torrario.mamainst.ui.MyOrderActivity;
import com.torrario.mamainst.ui.MyProfileSettingActivity;
import com.torrario.mamainst.ui.SettingActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

public class TabMyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Volley tag shared by both requests, so onDestroy can cancel them in one call.
     */
    private static final String TAG = "TabMyFragment";

    private RelativeLayout myMoreLayout;
    private RelativeLayout myHelpLayout;
    private RelativeLayout myShareLayout;
    private RelativeLayout myMessageLayout;
    private RelativeLayout myAddressLayout;
    private RelativeLayout myCommentLayout;
    private RelativeLayout myConcernLayout;
    private RelativeLayout myOrderLayout;
    private RelativeLayout myConcernCourse;
    private ImageView ivCourseCover;
    private TextView tvCourseTitle;
    private TextView tvCoursePecent;
    private ProgressBar pbSchedule;

    private RelativeLayout rlCourseSchedule;
    private ImageView ivBtnSetting;
    private TextView tvUserName;
    private TextView tvRemark;

    private View myCourseLayout;
    private ImageView myAvatarImageView;
    private ImageView ivBlurAvatar;

    /**
     * First course of the last successful schedule response. It stays null until a response
     * arrives with a non-empty list, and while it is null a tap on the course card does nothing.
     */
    private CoursePo coursePo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_my, null);
        // findViews must run here, before onStart, because onStart writes into the fields it
        // fills.
        findViews(groupView);
        return groupView;
    }


    /**
     * Runs on every return to the tab. The request is sent first but answers asynchronously, so
     * initData and the logged-out reset below run before onResponse. A later successful response
     * can still overwrite the reset course card.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestCourseSchedule();
        initData();
        // With no token stored, the course and profile views go back to their placeholders so data
        // from an earlier session does not linger after logout. initData has already set the name
        // and the avatar click handling for this case.
        if (TextUtils.isEmpty(Preference.getString("token"))) {
            ivCourseCover.setImageResource(R.drawable.placeholder_course);
            myAvatarImageView.setImageResource(R.drawable.icon_default_avatar);
            tvCourseTitle.setText(R.string.tab_my_watch_course);
            tvCoursePecent.setText(R.string.tab_my_completeness);
            pbSchedule.setProgress(0);
            tvRemark.setText("这家伙很懒，什么都没有留下");
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_notopen, 0);
        }
    }

    /**
     * Asks the server for the user's course schedule using the stored token. On success the first
     * listed course fills the course card. On response code 999994 a dialog offers to leave or to
     * log in again. Other failures are only logged.
     */
    private void requestCourseSchedule() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        // HdGetRequest takes the full endpoint URL, the query parameters, and a success listener
        // and an error listener.
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/209", params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // Parses the data payload as a JSON array of CoursePo. An empty or missing
                    // list leaves coursePo and the card unchanged.
                    List<CoursePo> list = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
                    }.getType());
                    if (!CollectionUtils.isEmpty(list)) {
                        coursePo = list.get(0);
                        initScheduleData(coursePo);
                    }
                }else if(ParseUtils.responseParseCode(response)==999994){
                    //登录状态失效，提示退出或重新登录
                    String message = getResources().getString(R.string.comment_attention_out_login);
                    String cancel = getResources().getString(R.string.out_login);
                    String ok = getResources().getString(R.string.again_login);
                    String title = getResources().getString(R.string.login_dialog_title);
                    // Dialog with a cancel button (the out-login text) and one other button (the
                    // again-login text).
                    AlertView mAlertViewExt = new AlertView(title, message, cancel, null,
                            new String[]{ok}, getActivity(), AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // AlertView reports the cancel button as position -1; that
                                    // choice just closes the hosting activity. The other button
                                    // calls Preference.clearData before opening LoginActivity.
                                    if (position == -1) {
                                        ((AlertView) o).dismiss();
                                        getActivity().finish();
                                    } else {
                                        Preference.clearData();
                                        ((AlertView) o).dismiss();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                    mAlertViewExt.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the course card keeps whatever it last
                // showed.
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }
        });
        // The tag lets onDestroy cancel this request together with the share request.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Fills the course card from one CoursePo. A null argument leaves the card as it is.
     */
    private void initScheduleData(CoursePo coursePo) {
        if (coursePo != null) {
            // Glide shows the course placeholder until the cover image arrives, then centre-crops
            // it into the thumbnail.
            Glide.with(this).load(coursePo.getCover()).placeholder(R.drawable.placeholder_course).centerCrop().into(ivCourseCover);
            tvCourseTitle.setText(coursePo.getTitle());
            // The text is capped at 100, so a schedule of 130 shows 完成度100% and 45 shows 完成度45%.
            // The raw value goes to the progress bar, which clamps it to its own maximum.
            if (coursePo.getSchedule() > 100) {
                tvCoursePecent.setText("完成度100%");
            } else {
                tvCoursePecent.setText("完成度" + coursePo.getSchedule() + "%");
            }
            pbSchedule.setProgress(coursePo.getSchedule());
        }
    }

    /**
     * Fills the profile header from Preference. The avatar click listener works as a login switch.
     * With no token it is set, so a tap reaches the img_avatar case of onClick; with a token it is
     * removed, so the avatar does nothing. Logged-out users get only the not-logged-in name,
     * because the early return skips the intro, avatar and VIP icon, which onStart resets
     * separately.
     */
    private void initData() {

        //用户是否登陆
        if (!TextUtils.isEmpty(Preference.getString("token"))) {
            myAvatarImageView.setOnClickListener(null);
        } else {
            myAvatarImageView.setOnClickListener(this);
            String dnickname = getContext().getResources().getString(R.string.not_login_text);
            tvUserName.setText(dnickname);
            return;
        }

        String nickname = Preference.getString("nickname");
        String intro = Preference.getString("intro");
        //设置简介
        if (!TextUtils.isEmpty(intro)) {
            tvRemark.setText(intro);
        } else {
            tvRemark.setText("这家伙很懒，什么都没有留下");
        }

        // An empty stored nickname falls back to the anonymous-name string.
        if (TextUtils.isEmpty(nickname)) {
            nickname = getContext().getResources().getString(R.string.nickname_anonymous_text);
        }
        tvUserName.setText(nickname);
        // Loads the same avatar URL twice. One copy is cropped to a circle with the default avatar
        // as placeholder, and the other is blurred and centre-cropped as the header background.
        if (!TextUtils.isEmpty(Preference.getToken())) {
            String avatarUrl = Preference.getString("avatarUrl");
            ImageLoader.loadCircleImage(this, myAvatarImageView, R.drawable.icon_default_avatar, avatarUrl);

            //加载模糊背景
            BlurTransformation blurTransformation = new BlurTransformation(getContext());
            Glide.with(this).load(avatarUrl).bitmapTransform(blurTransformation, new CenterCrop(getContext())).into(ivBlurAvatar);
        }

        // The VIP badge is drawn at the right end of the name text. is_vip defaults to false, so a
        // missing flag shows the not-open icon.
        boolean vipSwitch = Preference.getBoolean("is_vip", false);
        if (vipSwitch) {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_open, 0);
        } else {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_notopen, 0);
        }

    }


    /**
     * Looks up the header, course and entry views once and routes every click to this fragment's
     * onClick. my_active_layout is wired without keeping a field. The avatar listener set here is
     * replaced by initData on each onStart.
     */
    private void findViews(View view) {

        ivBlurAvatar = (ImageView) view.findViewById(R.id.iv_blur_avatar);
        ivBtnSetting = (ImageView) view.findViewById(R.id.iv_btn_setting);
        ivCourseCover = (ImageView) view.findViewById(R.id.iv_course_thum);
        rlCourseSchedule = (RelativeLayout) view.findViewById(R.id.rl_course_schedule);
        tvCourseTitle = (TextView) view.findViewById(R.id.txt_course_title);
        tvCoursePecent = (TextView) view.findViewById(R.id.txt_complete_percent);
        tvUserName = (TextView) view.findViewById(R.id.txt_username);
        tvRemark = (TextView) view.findViewById(R.id.txt_my_remark);
        myAvatarImageView = (ImageView) view.findViewById(R.id.img_avatar);
        myCourseLayout = view.findViewById(R.id.txt_my_course);
        myOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_my_order);
        myConcernLayout = (RelativeLayout) view.findViewById(R.id.rl_my_concern);
        myCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_my_comment);
        myAddressLayout = (RelativeLayout) view.findViewById(R.id.rl_my_address);
        myMessageLayout = (RelativeLayout) view.findViewById(R.id.rl_my_message);
        myShareLayout = (RelativeLayout) view.findViewById(R.id.rl_my_share);
        myHelpLayout = (RelativeLayout) view.findViewById(R.id.rl_my_help);
        myMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_my_more);
        myConcernCourse = (RelativeLayout) view.findViewById(R.id.rl_my_concern_course);
        pbSchedule = (ProgressBar) view.findViewById(R.id.pb_schedule);
        myOrderLayout.setOnClickListener(this);
        myConcernLayout.setOnClickListener(this);
        myCommentLayout.setOnClickListener(this);
        myAddressLayout.setOnClickListener(this);
        myMessageLayout.setOnClickListener(this);
        myShareLayout.setOnClickListener(this);
        myHelpLayout.setOnClickListener(this);
        myMoreLayout.setOnClickListener(this);
        myConcernCourse.setOnClickListener(this);
        rlCourseSchedule.setOnClickListener(this);
        myAvatarImageView.setOnClickListener(this);
        ivBtnSetting.setOnClickListener(this);
        myCourseLayout.setOnClickListener(this);
        view.findViewById(R.id.my_active_layout).setOnClickListener(this);
    }

    private void startToSettingActivity() {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        startActivity(intent);
    }

    private void startToMyProfileSettingActivity() {
        Intent intent = new Intent(getContext(), MyProfileSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Dispatches on view id. The profile settings, course schedule list, address, followed courses
     * and help entries first check for a token and open LoginActivity when it is missing. Orders,
     * follows, comments, messages, activities and more settings open without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_active_layout:
                Intent myIntent = new Intent(getContext(), MyActivityActivity.class);
                startActivity(myIntent);
                break;
            // Reachable only while logged out, since initData removes this listener when a token
            // exists.
            case R.id.img_avatar:
                //未登录到登录页
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_my_order:
                Intent myOrderIntent = new Intent(getContext(), MyOrderActivity.class);
                startActivity(myOrderIntent);
                break;

            case R.id.iv_btn_setting:
                //个人信息
                if (TextUtils.isEmpty(Preference.getToken())) {
                    //未登录到登录页
                    Intent intents = new Intent(getContext(), LoginActivity.class);
                    startActivity(intents);
                } else {
                    startToMyProfileSettingActivity();
                }
                break;
            case R.id.txt_my_course://我的课表
                if (TextUtils.isEmpty(Preference.getToken())) {
                    //未登录到登录页
                    Intent intents = new Intent(getContext(), LoginActivity.class);
                    startActivity(intents);
                } else {
                    Intent intents = new Intent(getContext(), CourseScheduleActivity.class);
                    startActivity(intents);
                }
                break;

            // Opens the course held in coursePo. Before any successful schedule response the tap
            // is ignored.
            case R.id.rl_course_schedule:
                if (coursePo != null) {
                    CoursePlayActivity.toActivity(getContext(), coursePo);
                }
                break;

            case R.id.rl_my_concern:
                Intent concernIntent = new Intent(getContext(), MyConcernActivity.class);
                startActivity(concernIntent);
                break;

            case R.id.rl_my_comment:
                Intent commentIntent = new Intent(getContext(), MyCommentsActivity.class);
                startActivity(commentIntent);
                break;

            case R.id.rl_my_address:
                if (TextUtils.isEmpty(Preference.getToken())) {
                    //未登录到登录页
                    Intent intents = new Intent(getContext(), LoginActivity.class);
                    startActivity(intents);
                } else {
                    startToMyAddressActivity();
                }
                break;

            case R.id.rl_my_message:
                startToNewsActivity();
                break;

            case R.id.rl_my_concern_course:
                if (TextUtils.isEmpty(Preference.getToken())) {
                    //未登录到登录页
                    Intent intents = new Intent(getContext(), LoginActivity.class);
                    startActivity(intents);
                } else {
                    Intent concernCourseIntent = new Intent(getContext(), MyConcernCourseActivity.class);
                    startActivity(concernCourseIntent);
                }

                break;

            case R.id.rl_my_share:
                // The progress indicator stays up until one of the share request's callbacks hides
                // it.
                showProgress();
                requestShareDownloadAddress();
                break;

            case R.id.rl_my_help:
                if (TextUtils.isEmpty(Preference.getToken())) {
                    //未登录到登录页
                    Intent intents = new Intent(getContext(), LoginActivity.class);
                    startActivity(intents);
                } else {
                    Intent helpIntent = new Intent(getContext(), HelpFeedbackActivity.class);
                    startActivity(helpIntent);
                }
                break;

            case R.id.rl_my_more:
                startToSettingActivity();
                break;
        }
    }

    /**
     * Started for a result with request code 11.
     */
    private void startToMyAddressActivity() {
        Intent intent = new Intent(getContext(), MyAddressActivity.class);
        startActivityForResult(intent, 11);
    }

    private void startToNewsActivity() {
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        startActivity(intent);
    }


    /**
     * Fetches the title and url to share. hideProgress runs first in both callbacks, so the
     * indicator shown by onClick is cleared on either outcome. When the response is unsuccessful,
     * nothing is shared.
     */
    private void requestShareDownloadAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "share");
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/10010", params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    try {
                        // Missing title or url keys throw JSONException, which is caught below, so
                        // a malformed payload ends with only a stack trace.
                        JSONObject jsonObject = new JSONObject(dataString);
                        share(jsonObject.getString("title"), jsonObject.getString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                error.printStackTrace();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Builds a one-key share dialog that uses title as the title, text, comment and site name, and
     * url as every link. An empty title or url returns before the SDK is initialised.
     */
    private void share(final String title, final String url) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }
        // The SDK is initialised again on every share, just before the dialog is built.
        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(title);
        // 标题的网络链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(title);
        // 分享网络图片
        oks.setImageUrl("http://web.app.example/images/m/appLogo.png");
        oks.setUrl(url);
        oks.setComment(title);
        oks.setSite(title);
        oks.setSiteUrl(url);

        // 新浪微博分享时将链接附在文本后
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Sina Weibo gets the url appended directly to the text, so title "T" and url "U"
                // give "TU".
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(title + url);
                }
            }
        });
        // 启动分享GUI
        oks.show(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the queued requests tagged TAG, so Volley does not deliver their callbacks to a
        // destroyed fragment.
        getRequestQueue().cancelAll(TAG);
    }
}
