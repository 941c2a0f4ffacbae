/*
 * Runs a password reset in two steps. The user first enters an 11-character account and asks the
 * server at v1/100 for a verification code, then submits that code with a new password typed twice
 * to v1/108. Asking for a code starts a 60-second countdown: a java.util.Timer thread decrements
 * count every second and posts messages to mHandler, which updates the code button on the main
 * thread and, at zero, re-enables it, cancels the timer and resets falg. isEmail is set only when
 * a code is requested, so the reset sends the value from the last code request (false if there was
 * none). On success the returned token is stored in Preference, and RegisterSuccessActivity
 * replaces this screen.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.UserPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParameterHelper;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.PatternUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShaUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private Request mRequestForGetPwd;// 请求对象
    private EditText editForgetName;// 输入框帐号
    private EditText editForgetCode;// 输入框验证

    /**
     * True while no countdown is running. Starting a countdown clears it and MSG_FAILURE sets it
     * back, so repeated code requests never start a second timer.
     */
    private boolean falg = true;// 状态
    /**
     * Seconds left in the countdown. It is set on the main thread when a countdown starts and is
     * read and decremented by the timer thread on every tick.
     */
    private int count;// 秒数
    /**
     * timerTask and timer are both replaced on each startCount and are cancelled together when the
     * countdown reaches zero.
     */
    private TimerTask timerTask;// 定时器类
    private Timer timer;

    private TextView tvForGetCodepwd;// 输入框密码
    private TextView tvForGetCodecConfirmPwd;// 确认密码
    private TextView tvForgetGetcode;// 获取验证码
    private Button btnRegister;// 下一步
    private static final int MSG_SUCCESS = 1; // 倒计时刷新的message
    private static final int MSG_FAILURE = 2;
    private HdTitleBar hdTitleBar;
    /**
     * Whether the account text matched PatternUtils.patternMailbox at the last code request; it is
     * passed on to the reset parameters.
     */
    private boolean isEmail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initView();
    }

    /**
     * Binds the views and routes the code button and the next button to onClick. It must run after
     * setContentView, because findViewById needs the inflated layout.
     */
    public void initView() {
        editForgetName = (EditText) findViewById(R.id.edt_forget_name);// 输入框帐号
        editForgetCode = (EditText) findViewById(R.id.edt_forget_verification);// 输入框验证码
        tvForGetCodepwd = (EditText) findViewById(R.id.edt_register_pwd);// 输入框密码
        tvForGetCodecConfirmPwd = (EditText) findViewById(R.id.edt_register_confirmpwd); // 输入框确认密码
        tvForgetGetcode = (TextView) findViewById(R.id.tv_forget_getcode);// 获取验证码
        btnRegister = (Button) findViewById(R.id.btn_forget_next);// 下一步按钮
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        btnRegister.setOnClickListener(this);
        tvForgetGetcode.setOnClickListener(this);
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // -1 is the title bar position treated as back; any other position is ignored on
                // this screen.
                if (position == -1) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Matcher matcherNumber;
        Matcher matcherMailbox;
        // Read once before the switch so the code-request branch can validate it; the next-step
        // branch reads the field again.
        String strEditLoginName = editForgetName.getText().toString().trim(); // 输入框帐号
        switch (v.getId()) {
            case R.id.tv_forget_getcode: // 获取验证码
                if (TextUtils.isEmpty(strEditLoginName)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                matcherNumber = PatternUtils.patternNumber.matcher(strEditLoginName);
                matcherMailbox = PatternUtils.patternMailbox.matcher(strEditLoginName);
                isEmail = matcherMailbox.matches();
                matcherNumber.matches();
                // Acceptance depends only on the trimmed length being exactly 11 characters; the
                // pattern matches above only decide isEmail.
                if (strEditLoginName.length() != 11) {
                    Toast.makeText(getApplicationContext(), R.string.register_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code request is queued before the countdown check. While a countdown runs,
                // mHandler keeps the button non-clickable, so taps do not reach this branch.
                requestValidCode(strEditLoginName, isEmail, "password");
                if (falg) {
                    falg = false;
                    // Example: count 60 produces ticks that display 60 down to 1, one per second,
                    // and the tick that finds count at 0 ends the countdown about a minute after
                    // the tap.
                    count = 60;
                    startCount();
                }
                break;
            case R.id.btn_forget_next: // 下一步
                strEditLoginName = editForgetName.getText().toString().trim();// 输入框帐号
                String strEditCode = editForgetCode.getText().toString().trim();// 输入框验证
                String strForGetCodepwd = tvForGetCodepwd.getText().toString().trim();// 输入框密码
                String strForGetCodecConfirmPwd = tvForGetCodecConfirmPwd.getText().toString().trim(); // 输入框确认密码
                // The checks run in a fixed order and stop at the first failure, so each tap shows
                // at most one toast.
                if (TextUtils.isEmpty(strEditLoginName)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(strForGetCodepwd)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(strForGetCodecConfirmPwd)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_confirmpwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(strEditCode)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_pwdcode, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparison uses trimmed text, so passwords that differ only in surrounding
                // spaces count as equal.
                if (!strForGetCodepwd.equals(strForGetCodecConfirmPwd)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_pwd_agreement, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the confirm field is hashed with ShaUtils.Sha, which is fine because it
                // equals the password field by this point. The progress is shown after the request
                // is queued and is hidden by either callback.
                mRequestForGetPwd(strEditLoginName, strEditCode, ShaUtils.Sha(strForGetCodecConfirmPwd), isEmail);
                // 显示进度框
                showProgress();
                break;
        }
    }

    // 请求重置密码
    private void mRequestForGetPwd(String strEditLoginName, String strEditCode, String strForGetCodecConfirmPwd, boolean isEmail) {
        // Builds the reset parameters, sends them as a GET through the shared request queue, and
        // handles the reply in Volley's listeners.
        final Map<String, String> parameterMap = ParameterHelper.getRequestForGetPwdParameterMap(strEditLoginName, strEditCode, strForGetCodecConfirmPwd, isEmail);
        Request<JSONObject> mRequestRegister = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/108", parameterMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The data object is read before success is checked. A missing data key is
                        // only printed and leaves jsonObject null.
                        ParseUtils.responseParse(response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = response.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (ParseUtils.isRequestSuccess(response)) {
                            Gson gson = new Gson();
                            // The data object is mapped to UserPo, and a non-null result
                            // overwrites the stored "token" preference.
                            UserPo userDate = gson.fromJson(jsonObject.toString(), UserPo.class);
                            if (userDate != null) {
                                Preference.putString("token", userDate.getToken());
                            }
                            hideProgress();
                            Toast.makeText(getApplicationContext(), R.string.forget_success_text_update, Toast.LENGTH_SHORT).show();
                            // startToRegisterSuccessActivity finishes this activity before it
                            // starts the next screen.
                            startToRegisterSuccessActivity();
                            finish();
                        } else {
                            hideProgress();
                            // String concatenation turns the server message, even a null one, into
                            // text for the toast.
                            Toast.makeText(getApplicationContext(), "" + ParseUtils.responseMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // Every Volley failure of the reset shows the same generic text and is
                        // logged with KLog.
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                        KLog.e(error);
                    }
                });
        getRequestQueue().add(mRequestRegister);
    }

    /**
     * 请求验证码接口
     */
    private void requestValidCode(String intentEditLoginName, boolean isEmail, String type) {
        // type comes from onClick as "password" and is sent together with the account.
        final Map<String, String> parameterMap = ParameterHelper.getRequestValidCodeParameterMap(intentEditLoginName, type);
        Request<JSONObject> mRequestValidCode = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/100", parameterMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json(response.toString());
                        // The code request only produces toasts, whatever its outcome; the
                        // countdown was already started by onClick.
                        if (ParseUtils.isRequestSuccess(response)) {
                            Toast.makeText(ForgetPwdActivity.this, getResources().getText(R.string.register_success_phone), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(ForgetPwdActivity.this, getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError gets a no-network message; every other Volley error
                        // gets the generic one.
                        if(error instanceof NoConnectionError){
                            Toast.makeText(getApplicationContext()  , getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        getRequestQueue().add(mRequestValidCode);
    }

    /**
     * 定时器
     */
    public void startCount() {
        // Called only while falg was true, so no earlier timer is still ticking. Each call creates
        // a new Timer thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // This runs on the Timer thread, so it does not touch views; it hands count to
                // mHandler as a boxed Integer.
                if (count > 0) {
                    // handler发送消息，刷新TextView
                    Message message = new Message();
                    message.what = MSG_SUCCESS;
                    message.obj = count;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
                // The decrement happens after sending, so each message carries the value from
                // before the decrement.
                count--;
            }
        };
        // A delay of 0 fires the first tick at once, and the period of 1000 ms repeats it every
        // second.
        timer.schedule(timerTask, 0, 1000);/*
         * schedule(task,time,period)就是开启一个定时器，设定一个任务执行时间，后面的时间就是多长时间执行一次
		 */
    }

    /**
     * 验证码倒计时
     */
    private Handler mHandler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so the
        // no-argument Handler processes messages there, where views may be changed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    try {

                        Resources resourceRed = getBaseContext().getResources();
                        // This local count shadows the field and holds the tick's value. For
                        // example, 45 is displayed as 45 followed by the
                        // register_verification_code string.
                        int count = (Integer) msg.obj;
                        ColorStateList csl = resourceRed.getColorStateList(R.color.color_c6c6c6);
                        if (null != csl) {
                            tvForgetGetcode.setTextColor(csl);
                        }
                        tvForgetGetcode.setText(count + getResources().getString(R.string.register_verification_code));
                        // Clicks stay disabled on every tick, which blocks new code requests until
                        // MSG_FAILURE re-enables the button.
                        tvForgetGetcode.setClickable(false);
                    } catch (Exception e) {
                    }

                    break;

                case MSG_FAILURE:
                    try {
                        tvForgetGetcode.setClickable(true);
                        tvForgetGetcode.setText(getResources().getText(R.string.register_phone_code));
                        ColorStateList cslresourcePrimaryStyle = getBaseContext().getResources().getColorStateList(R.color.colorPrimaryStyle);
                        if (null != cslresourcePrimaryStyle) {
                            tvForgetGetcode.setTextColor(cslresourcePrimaryStyle);
                        }
                        tvForgetGetcode.setFocusable(true);
                        // Cancelling both stops further ticks. count may already be below zero
                        // here, but the next countdown sets it back to 60.
                        timerTask.cancel();
                        timer.cancel();
                        falg = true;
                    } catch (Exception e) {
                    }

                    break;
            }
        }

    };

    private void startToRegisterSuccessActivity() {
        Intent intent = new Intent(this, RegisterSuccessActivity.class);
        // Marks the launch with a forgetpwd extra of true for RegisterSuccessActivity.
        intent.putExtra("forgetpwd", true);
        finish();
        startActivity(intent);
    }
}
