/*
 * Signs a user in either with a phone number and password or through a QQ, Weibo or WeChat account
 * via ShareSDK, then closes the hosting activity. Clicks go through onClick: the password path
 * validates the fields, hashes the password and posts it with login, while each social button asks
 * ShareSDK for the user's profile with this fragment as listener. The ShareSDK callbacks copy the
 * profile into fields and hand a message to UIHandler, whose handleMessage on this same fragment
 * dispatches on arg1 and, on success, posts the hashed platform id through otherLogin. Both server
 * calls store the returned user and redirect to MyConcernCourseActivity when a stored popup flag
 * is set.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.UserPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParameterHelper;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.ForgetPwdActivity;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.MyConcernCourseActivity;
import com.torrario.mamainst.ui.RegisterActivity;
import com.torrario.mamainst.utils.PatternUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShaUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * 登录
 */
public class PasswordLoginFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    /**
     * Value put in Message.what by all three ShareSDK callbacks; handleMessage dispatches on arg1
     * (1 complete, 2 error, 3 cancel), not on this code.
     */
    private static final int MSG_ACTION_CALL_BACK = 2;

    public static final String TAG = PasswordLoginFragment.class.getSimpleName();

    //微信、微博、QQ 登录
    private LinearLayout vQQLogin;
    private LinearLayout vWeiBoLogin;
    private LinearLayout vWeiXinLogin;

    private EditText editLoginName;
    private EditText editPassword;
    private Button btnLogin;
    private TextView btnForgetPwd;
    private TextView btnRegister;
    private ImageView ivTestListPullcollege;

    // 平台标记
    private String platform;
    // 用户名
    private String userName;
    // 用户token
    private String userToken;
    // 用户头像地址
    private String photoUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no container is passed to the layout's root while
        // inflating.
        View groupView = inflater.inflate(R.layout.tab_fragment_safety_login, null);
        // 初始化ShareSDK
        ShareSDK.initSDK(getContext());
        // ShareSDK is initialised before the views get their listeners, so a social-login click
        // can already look up its platform.
        initView(groupView);
        initData();
        return groupView;
    }

    /**
     * Binds the views and routes every clickable one, including the three social-login rows and
     * the college image, to onClick on this fragment.
     */
    protected void initView(View groupView) {

        //微信、微博、QQ 登录
        vQQLogin = (LinearLayout) groupView.findViewById(R.id.ll_qq_login);
        vWeiBoLogin = (LinearLayout) groupView.findViewById(R.id.ll_weibo_login);
        vWeiXinLogin = (LinearLayout) groupView.findViewById(R.id.ll_weixin_login);

        editLoginName = (EditText) groupView.findViewById(R.id.edt_login_name);
        editPassword = (EditText) groupView.findViewById(R.id.edt_password);
        btnLogin = (Button) groupView.findViewById(R.id.btn_login);
        btnForgetPwd = (TextView) groupView.findViewById(R.id.btn_forgetpwd);
        btnRegister = (TextView) groupView.findViewById(R.id.btn_register);
        ivTestListPullcollege=(ImageView) groupView.findViewById(R.id.img_mama_college);

        btnForgetPwd.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        {//第三方登录
            vQQLogin.setOnClickListener(this);
            vWeiBoLogin.setOnClickListener(this);
            vWeiXinLogin.setOnClickListener(this);

        }

        ivTestListPullcollege.setOnClickListener(this);
    }

    /**
     * Prefills the fields only when both a saved phone and a saved password exist; if either is
     * missing, both fields stay empty. The values are written by onClick when a password login is
     * sent.
     */
    private void initData() {
        //如果之前登录过则 填入用户输入框
        if (!TextUtils.isEmpty(Preference.getString("phone")) && !TextUtils.isEmpty(Preference.getString("password"))) {
            editLoginName.setText(Preference.getString("phone"));
            editPassword.setText(Preference.getString("password"));
        }
    }

    /**
     * Only builds a message (arg1 3, arg2 the action, obj the platform) and passes it to UIHandler
     * with this fragment as the callback; the UI work happens in handleMessage.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CALL_BACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * The name, user id and icon URL are copied into fields before the message is sent, because
     * handleMessage reads them from the fields, not from the message. The user id becomes
     * userToken, which is later hashed together with the platform tag.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        userName = platform.getDb().getUserName();
        platform.getDb().getUserIcon();
        userToken = platform.getDb().getUserId();
        photoUrl = platform.getDb().getUserIcon();
        Message msg = new Message();
        msg.what = MSG_ACTION_CALL_BACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Here obj carries the Throwable instead of the platform; handleMessage looks only at arg1 2
     * for this case.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CALL_BACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
        // 记录错误事件
        ShareSDK.logDemoEvent(4, platform);
    }

    /**
     * Runs the UI side of the ShareSDK callbacks, chosen by arg1. Success calls otherLogin with
     * the platform tag set in onClick and the profile fields filled in onComplete, leaving the
     * progress shown until that request ends; error and cancel hide the progress and show a toast.
     * Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1: {//成功
                // The token sent is the SHA of the tag and the user id joined: for tag "QQ" and id
                // "123" the hashed input is "QQ123", so the same id on two platforms gives two
                // different tokens.
                otherLogin(platform, ShaUtils.Sha(platform + userToken), userName, photoUrl);
            }
            break;
            case 2: {//失败
                // Checks the WeChat client with isClientValid to choose one of two toasts, then
                // hides the progress and shows the general failure toast.
                Platform weixin = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                if (weixin.isClientValid()) {//判断是否安装微信
                    Toast.makeText(getActivity(), "请您启动微信" , Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "您未安装微信应用", Toast.LENGTH_SHORT).show();
                }
                hideProgress();
                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {//取消
                hideProgress();
                Toast.makeText(getActivity(), "取消····", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, whichever view was tapped; spaces
        // around the password are dropped before it is hashed and saved.
        String strEditLoginName = editLoginName.getText().toString().trim();
        String strEditPassword = editPassword.getText().toString().trim();
        switch (v.getId()) {
            case R.id.img_mama_college:
                startToTestMainPwdActivity();
                break;
            case R.id.btn_login:
                if (TextUtils.isEmpty(strEditLoginName)) {
                    Toast.makeText(getContext(), R.string.login_input_name, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strEditPassword)) {
                    Toast.makeText(getContext(), R.string.login_input_pwd, Toast.LENGTH_SHORT).show();
                } else {
                    Matcher matcherNumber = PatternUtils.patternNumber.matcher(strEditLoginName);
                    Matcher matcherMailbox = PatternUtils.patternMailbox.matcher(strEditLoginName);
                    matcherMailbox.matches();
                    matcherNumber.matches();
                    // Only the length is enforced: "13800138000" (11 characters) passes, while
                    // "1380013800" (10) shows register_name and sends nothing.
                    if (strEditLoginName.length() != 11) {
                        Toast.makeText(getContext(), R.string.register_name, Toast.LENGTH_SHORT).show();
                    } else {
                        showProgress();
                        // The request is queued before the credentials are saved, so they are
                        // stored whether or not the login later succeeds.
                        login(strEditLoginName, ShaUtils.Sha(strEditPassword));
                        //保存用户名和密码到手机上，下次进入时自动填入
                        Preference.putString("phone", strEditLoginName);
                        Preference.putString("password", strEditPassword);
                    }
                }
                break;
            case R.id.btn_register:
                startToRegisterActivity();
                break;
            case R.id.btn_forgetpwd:
                startToForgetPwdActivity();
                break;
            // Each social button shows the progress, registers this fragment as the ShareSDK
            // listener and requests the user profile; the result comes back through onComplete,
            // onError or onCancel. The platform tag assigned after showUser is what handleMessage
            // later sends to the server.
            case R.id.ll_weixin_login: {//微信登录
                showProgress();
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.setPlatformActionListener(this);
                // 获取用户资料
                weixin.showUser(null);
                platform = "Weixin";
            }
            break;
            case R.id.ll_weibo_login: {//微博登录
                showProgress();
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(this);
                // 获取用户资料
                weibo.showUser(null);
                platform = "Weibo";
            }
            break;
            case R.id.ll_qq_login: {//腾讯登录
                showProgress();
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(this);
                qq.showUser(null);
                platform = "QQ";
            }
            break;
        }
    }

    /**
     * 登录
     */
    private void login(String account, String pwd) {
        // Posts the account and the already hashed password to the v1/102 endpoint; the parameter
        // names come from ParameterHelper.
        String url = DomainConstant.DOMAIN_NAME + "v1/102";
        Map<String, String> parameterMap = ParameterHelper.getRequestLoginParameterMap(account, pwd);
        Request<JSONObject> requestLogin = new HdPostRequest(url, parameterMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Progress is hidden first for every response. On success the data part is parsed
                // into UserPo and stored, and the hosting activity is finished; when the popup
                // flag is set, the flag is cleared and MyConcernCourseActivity is started before
                // finishing.
                hideProgress();
                if (ParseUtils.isRequestSuccess(response)) {
                    //是否从关注弹框 处登录
                    boolean isLoginPopupAttention = Preference.getBoolean("logiin_is_popup_attention_ui", false);

                    Gson gson = new Gson();
                    // Gson returns null for an empty data string; then nothing is stored, yet the
                    // success toast and finish still run.
                    UserPo userPo = gson.fromJson(ParseUtils.parseDataJsonString(response), UserPo.class);
                    if (userPo != null) {
                        Preference.putUserPo(userPo);
                    }
                    Toast.makeText(getActivity(), R.string.title_login_succeed, Toast.LENGTH_SHORT).show();

                    if (isLoginPopupAttention) {//关注登录成功后 跳转到关注页 并且 设置标识为false

                        Intent intent = new Intent(getActivity(), MyConcernCourseActivity.class);
                        // Clearing the flag before startActivity stops later logins from
                        // redirecting again.
                        Preference.putBoolean("logiin_is_popup_attention_ui", false);
                        startActivity(intent);
                    }
                    getActivity().finish();
                } else {
                    hideProgress();
                    Toast.makeText(getActivity(), ParseUtils.responseMessage(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgress();
                //如果是 没有网络提示
                if (error instanceof NoConnectionError) {
                    // NoConnectionError gets the no-network text; any other Volley error, such as
                    // a timeout or a server error, gets register_verification_ex.
                    Toast.makeText(getContext(), getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With the activity as tag, requests from this screen can be cancelled together through
        // the queue's cancelAll(tag).
        requestLogin.setTag(getActivity());
        // With no queue the request is never sent, so neither listener runs.
        if (getRequestQueue() != null) {
            getRequestQueue().add(requestLogin);
        }
    }

    /**
     * 第三方登录
     */
    private void otherLogin(String platform, String accessToken, String nickName, String photoUrl) {
        // Same flow as login against v1/103, sending the platform tag, the hashed platform user id
        // as accessToken, the nickname and the avatar URL. The popup flag is read before the
        // success check but is only used and cleared on success.
        String url = DomainConstant.DOMAIN_NAME + "v1/103";
        Map<String, String> parameterMap = ParameterHelper.getRequestOtherLoginParameterMap(platform, accessToken, nickName, photoUrl);
        Request<JSONObject> requestLogin = new HdPostRequest(url, parameterMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                //是否从关注弹框 处登录
                boolean isLoginPopupAttention = Preference.getBoolean("logiin_is_popup_attention_ui", false);
                if (ParseUtils.isRequestSuccess(response)) {
                    Gson gson = new Gson();
                    UserPo userPo = gson.fromJson(ParseUtils.parseDataJsonString(response), UserPo.class);
                    if (userPo != null) {
                        Preference.putUserPo(userPo);
                    }
                    hideProgress();
                    Toast.makeText(getActivity(), R.string.title_login_succeed, Toast.LENGTH_SHORT).show();
                    if (isLoginPopupAttention) {//关注登录成功后 跳转到关注页 并且 设置标识为false
                        Intent intent = new Intent(getActivity(), MyConcernCourseActivity.class);
                        Preference.putBoolean("logiin_is_popup_attention_ui", false);
                        startActivity(intent);
                    }
                    getActivity().finish();
                } else {
                    hideProgress();
                    // Prefixing with "" turns a null server message into the text "null" rather
                    // than passing null to makeText.
                    Toast.makeText(getContext(), "" + ParseUtils.responseMessage(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestLogin.setTag(getActivity());
        if (getRequestQueue() != null) {
            getRequestQueue().add(requestLogin);
        }
    }


    //////////////////////////////Activity 跳转////////////////////////////

    /**
     * 跳转到 主界面
     */
    private void startToMainActivity() {
        // Replaces the current screen: the host activity is finished and MainActivity is started
        // from this fragment.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * 跳转到 注册页
     */
    private void startToRegisterActivity() {
        // Registration and password recovery open on top of this screen, which stays on the back
        // stack.
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 忘记密码
     */
    private void startToForgetPwdActivity() {
        Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
        startActivity(intent);
    }
    /**
     * 跳转到 测试 主界面
     */
    private void startToTestMainPwdActivity() {
        // Unlike startToMainActivity, the current activity is not finished, so going back returns
        // to the login screen.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }
}
