/*
 * Lets the logged-in user set a new password with a verification code sent to the phone number
 * stored in Preference under "phone". Tapping the get-code text sends a GET to v1/100 and starts a
 * 60-second countdown: a Timer thread posts one message per second to mHandler, which relabels and
 * disables the text until the count runs out, then restores it and resets falg. The submit button
 * checks the three fields, hashes the new password with ShaUtils.Sha and posts it with the code
 * and the stored token to v1/107; on success the host activity is finished. The fields count and
 * falg are shared by the click handler, the Timer thread and the handler.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParameterHelper;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShaUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 通过验证码修改密码
 */
public class ValidateCodeModifyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent on each countdown tick while seconds remain; its obj holds the remaining count as an
     * Integer.
     */
    private final static int MSG_SUCCESS = 0x01;
    /**
     * Sent once the count has reached zero; the handler then stops the timer and restores the
     * get-code text.
     */
    private final static int MSG_FAILURE = 0x02;
    private EditText editValidateCode;
    private EditText edtModifyNewPwd;
    private EditText edtModifyAffirmPwd;
    private TextView tvForgetGetcode;
    private Button btnLogin;
    private TextView tvModifyUser;
    /**
     * True while no countdown is running. It is cleared when a countdown starts and set again by
     * the MSG_FAILURE branch, so repeated taps cannot start a second timer.
     */
    private boolean falg = true;
    /**
     * Seconds left in the countdown: set to 60 on the main thread, then read and decremented on
     * the Timer thread.
     */
    private int count;
    /**
     * The timer and its task are created anew by each startCount call and cancelled together when
     * the count runs out.
     */
    private TimerTask timerTask;
    private Timer timer;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, so no container applies layout params to its
        // root.
        View groupView = inflater.inflate(R.layout.tab_fragment_validate_code_modify, null);
        ShareSDK.initSDK(getContext());
        // initView must run before initData, because initData writes into tvModifyUser.
        initView(groupView);
        initData();
        return groupView;
    }

    /**
     * 设置当前登录用户的手机号
     */
    private void initData() {
        // When no phone is stored, the label keeps its text from the layout; otherwise it shows
        // the login-user prefix followed by the number.
        if (!TextUtils.isEmpty(Preference.getString("phone"))) {
            tvModifyUser.setText(getResources().getString(R.string.this_login_user) + Preference.getString("phone"));
        }
    }

    protected void initView(View groupView) {
        this.editValidateCode = (EditText) groupView.findViewById(R.id.edt_modify_validate_code);
        this.edtModifyNewPwd = (EditText) groupView.findViewById(R.id.edt_modify_new_pwd);
        this.edtModifyAffirmPwd = (EditText) groupView.findViewById(R.id.edt_modify_affirm_pwd);
        this.tvForgetGetcode = (TextView) groupView.findViewById(R.id.tv_forget_getcode);
        this.btnLogin = (Button) groupView.findViewById(R.id.btn_login);
        this.tvModifyUser = (TextView) groupView.findViewById(R.id.tv_modify_user);

        // Both clickable views share onClick, which dispatches on the view id.
        btnLogin.setOnClickListener(this);
        tvForgetGetcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fields are read and trimmed on every click, including taps on the get-code text,
        // where the values are not used.
        final String strValidateCode = editValidateCode.getText().toString().trim();
        final String strModifyNewPwd = edtModifyNewPwd.getText().toString().trim();
        final String strModifyAffirmPwd = edtModifyAffirmPwd.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_forget_getcode:
                // Every tap that reaches here sends a code request with the stored phone number
                // and the type "password"; the countdown below starts only if none is running.
                requestValidCode(Preference.getString("phone"), false, "password");

                if (falg) {
                    falg = false;
                    // Example: with count 60 the task posts 60, 59 and so on down to 1, once a
                    // second, and about 60 seconds after the tap it finds 0 and posts MSG_FAILURE.
                    count = 60;
                    startCount();
                }

                break;
            case R.id.btn_login:
                // The checks run in order and stop at the first failure: code, new password,
                // confirmation, then equality. An empty confirmation shows the same message as an
                // empty new password.
                if (TextUtils.isEmpty(strValidateCode)) {
                    Toast.makeText(getContext(), R.string.register_verification_hint, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strModifyNewPwd)) {
                    Toast.makeText(getContext(), R.string.modify_password_new_not_null, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strModifyAffirmPwd)) {
                    Toast.makeText(getContext(), R.string.modify_password_new_not_null, Toast.LENGTH_SHORT).show();
                } else if (!strModifyAffirmPwd.equals(strModifyNewPwd)) {
                    Toast.makeText(getContext(), R.string.login_input_pwd_agreement, Toast.LENGTH_SHORT).show();
                } else {
                    // The progress shown here is hidden in both the response and the error
                    // callback of ModifyPwd, and only the hashed password is passed on.
                    showProgress();
                    ModifyPwd(strValidateCode, ShaUtils.Sha(strModifyNewPwd));
                }
                break;
        }
    }
    /**
     * 计时器，每秒倒计时一次，并将剩余时间传递到handler中
     */
    public void startCount() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only posts messages; all view changes
                // happen in mHandler.
                if (count > 0) {
                    Message message = new Message();
                    message.what = MSG_SUCCESS;
                    message.obj = count;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
                // The decrement follows the send, so each message carries the value from before
                // it. Once zero is reached the field goes negative, and any tick that runs before
                // the cancel posts MSG_FAILURE again.
                count--;
            }
        };
        // The period is 1000 ms with no initial delay, so the first tick arrives at once and
        // disables the text straight away.
        timer.schedule(timerTask, 0, 1000);
    }


    /**
     * The handler is created with no Looper argument, so it handles messages on the looper of the
     * thread that constructs the fragment, and this lets it touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // Both try blocks swallow any exception, for instance when getActivity()
                    // returns null after the fragment is detached; that tick then changes nothing.
                    try {
                        Resources resourceRed = getActivity().getResources();
                        // This local count is the value copied into the message, not the field,
                        // which the Timer thread may already have decremented.
                        int count = (Integer) msg.obj;
                        ColorStateList csl = resourceRed.getColorStateList(R.color.color_c6c6c6);
                        if (csl != null) {
                            tvForgetGetcode.setTextColor(csl);
                        }
                        tvForgetGetcode.setText(count + getResources().getString(R.string.register_verification_code));
                        // Clicks stay blocked for the whole countdown, so no further code requests
                        // can be sent until MSG_FAILURE enables the text again.
                        tvForgetGetcode.setClickable(false);

                    } catch (Exception e) {

                    }
                    break;
                case MSG_FAILURE:
                    try {
                        // Cancelling the timer ends its thread. It comes first, so that it happens
                        // even when the fragment is detached and the lines below throw.
                        timerTask.cancel();
                        timer.cancel();
                        tvForgetGetcode.setClickable(true);
                        tvForgetGetcode.setText(getResources().getText(R.string.register_phone_code));
                        ColorStateList cslresourcePrimaryStyle = getActivity().getResources().getColorStateList(R.color.colorPrimaryStyle);
                        if (cslresourcePrimaryStyle != null) {
                            tvForgetGetcode.setTextColor(cslresourcePrimaryStyle);
                        }

                        tvForgetGetcode.setFocusable(true);
                        // Resetting falg lets the next click start a new countdown.
                        falg = true;

                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 请求验证码
     */
    private void requestValidCode(String intentEditLoginName, boolean isEmail, String type) {
        // ParameterHelper builds the parameters from the phone number and the type, and they are
        // sent as a GET to the v1/100 path under DomainConstant.DOMAIN_NAME.
        final Map<String, String> parameterMap = ParameterHelper.getRequestValidCodeParameterMap(intentEditLoginName, type);
        final Request<JSONObject> mRequestValidCode = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/100", parameterMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json(response.toString());
                        // An answer that arrives after the screen was left shows nothing.
                        if (!isAdded()) return;
                        // The answer only chooses a toast; the countdown started in onClick keeps
                        // running either way.
                        if (ParseUtils.isRequestSuccess(response)) {
                            Toast.makeText(getContext(), getResources().getText(R.string.register_success_phone), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // A NoConnectionError gets the no-network message; every other Volley error gets
                // the same message as a failed code request.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getRequestQueue().add(mRequestValidCode);
    }

    /**
     * 修改密码
     *
     * @param validateCode 验证码
     * @param newPassword 加密后的新密码
     */
    private void ModifyPwd(String validateCode, String newPassword) {
        // The POST body carries the stored token, the code as typed and the already-hashed
        // password.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", Preference.getToken());
        parameterMap.put("validateCode", validateCode);
        parameterMap.put("newPassword", newPassword);
        Request<JSONObject> requestModifyPwd = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/107", parameterMap, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        // On success the host activity is closed, and this fragment goes with it;
                        // on failure the server's own message, read by ParseUtils, is shown.
                        if (ParseUtils.isRequestSuccess(response)) {
                            Toast.makeText(getActivity(), R.string.forget_success_text_update, Toast.LENGTH_SHORT).show();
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
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tagging with the host activity lets Volley's cancelAll remove this request together with
        // others that carry the same tag.
        requestModifyPwd.setTag(getActivity());
        getRequestQueue().add(requestModifyPwd);
    }

    /**
     * 跳转到首页
     */
    private void startToTestMainPwdActivity() {
        // Opens MainActivity on top of the current one without finishing the host activity.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

}
