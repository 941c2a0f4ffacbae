/*
 * Runs the second registration step: it takes the login name and password from the launching
 * intent, lets the user request a verification code, and submits that code to register. Tapping
 * the code label sends a code request and starts a Timer whose task posts one message per second
 * to mHandler. The handler updates the label and, when the count runs out, stops the timer and
 * reopens requests through the falg gate. Submitting sends the hashed password with the code; a
 * successful reply stores the returned user and replaces this screen with RegisterSuccessActivity.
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
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShaUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 验证码 页面
 */
public class RegisterVerificationActivity extends BaseActivity implements View.OnClickListener {

    private HdTitleBar hdTitleBar;
    private TextView tvRegisterNumber, tvRegisterCode;
    private EditText edtRegisterVerification;
    private Button btnRegister;
    /**
     * Extras from the launching intent; the login name is shown on screen and is the target of
     * both code requests and registration, and the password is hashed only when registration is
     * sent.
     */
    private String intentEditLoginName, strEditPassword,strEdtNickname;
    /**
     * Starts true so the first tap on the code label both requests a code and starts a countdown.
     */
    private boolean falg = true;
    /**
     * Seconds left in the countdown; set by onClick on the UI thread, then read and decremented by
     * the timer task on the Timer's own thread.
     */
    private int count;
    /**
     * Both are recreated by each startCount call and cancelled together in the MSG_FAILURE branch.
     */
    private Timer timer;
    private TimerTask timerTask;
    public static final String TAG = "RegisterVerificationActivity";
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;

    /**
     * Receives the timer task's messages on the thread that created the handler, the main thread
     * for an activity field, so the code label is changed there rather than on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    try {
                        Resources resourceRed = getBaseContext().getResources();
                        // The count carried in the message is shown, not the field, so the label
                        // matches the tick that sent it even after the field has moved on.
                        int count = (Integer) msg.obj;
                        ColorStateList csl = resourceRed.getColorStateList(R.color.color_c6c6c6);
                        if (csl != null) {
                            tvRegisterCode.setTextColor(csl);
                        }
                        // With a count of 60 the label reads 60 followed by the
                        // register_verification_code string.
                        tvRegisterCode.setText(count + getResources().getString(R.string.register_verification_code));
                        break;
                    } catch (Exception e) {
                    }
                    // on error, fall through and reset the code button

                case MSG_FAILURE:
                    try {
                        tvRegisterCode.setText(getResources().getText(R.string.register_phone_code));
                        ColorStateList cslresourcePrimaryStyle = getBaseContext().getResources()
                                .getColorStateList(R.color.colorPrimaryStyle);
                        if (cslresourcePrimaryStyle != null) {
                            tvRegisterCode.setTextColor(cslresourcePrimaryStyle);
                        }
                        tvRegisterCode.setFocusable(true);
                        // Reached when the count hits zero or when a MSG_SUCCESS update throws, so
                        // a failed label update ends the countdown early and lets a new code be
                        // requested.
                        timerTask.cancel();
                        timer.cancel();
                        falg = true;
                    } catch (Exception e) {
                    }
                    break;

            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verification);
        intentEditLoginName = getIntent().getStringExtra("strEditLoginName");
        strEditPassword = getIntent().getStringExtra("strEditPassword");
        strEdtNickname=getIntent().getStringExtra("strEdtNickname");
        initView();
    }

    public void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        tvRegisterNumber = (TextView) findViewById(R.id.tv_register_number);
        tvRegisterCode = (TextView) findViewById(R.id.tv_register_code);
        edtRegisterVerification = (EditText) findViewById(R.id.edt_register_verification);
        btnRegister = (Button) findViewById(R.id.btn_register_next);
        btnRegister.setOnClickListener(this);
        tvRegisterCode.setOnClickListener(this);
        setListener();
        initData();
    }

    private void initData() {
        tvRegisterNumber.setText(getResources().getText(R.string.register_phone_hint) + " " + intentEditLoginName);
    }

    private void setListener() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int clickPosition) {
                switch (clickPosition) {
                    // left button
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The code text is read on every click, though only the register button uses it.
        String strEditRegisterCode = edtRegisterVerification.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_register_next:
                // Whitespace-only input counts as empty because the text was trimmed.
                if (TextUtils.isEmpty(strEditRegisterCode)) {
                    Toast.makeText(getApplicationContext(), R.string.register_verification_hint, Toast.LENGTH_SHORT).show();
                } else {
                    // The password is passed through ShaUtils.Sha before it is sent. The progress
                    // is shown after the request is queued; the success branch and the error
                    // listener hide it.
                    requestRegister(intentEditLoginName, ShaUtils.Sha(strEditPassword), strEditRegisterCode);
                    showProgress();
                }
                break;
            case R.id.tv_register_code:
                // No code is requested when the login name extra is empty or missing, nor while
                // a countdown runs.
                if (falg && !TextUtils.isEmpty(intentEditLoginName)) {
                    requestValidCode(intentEditLoginName, "register");
                }
                // falg is false while a countdown runs, so repeated taps neither send another
                // request nor start a second timer. It becomes true again only when MSG_FAILURE
                // is handled.
                if (falg) {
                    falg = false;
                    // The countdown starts whenever falg is true, also when the request above was
                    // skipped because the login name is empty.
                    count = 60;
                    startCount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param intentEditLoginName 用户名(手机号或邮箱)
     * @param strEditPassword     注册密码
     * @param validateCode        验证码
     */
    private void requestRegister(String intentEditLoginName, String strEditPassword, String validateCode) {
        // ParameterHelper builds the query map; the password here is already the ShaUtils.Sha
        // result from onClick, not the raw text.
        Map<String, String> parameterMap = ParameterHelper.getRequestRegisterParameterMap(
                intentEditLoginName, strEditPassword, validateCode);
        Request<JSONObject> mRequestRegister = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/101",
                parameterMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // state comes from ParseUtils.responseParse and is used only in the
                        // failure branch below.
                        int state = ParseUtils.responseParse(response);
                        try {
                            // The looked-up data object is discarded; a missing or non-object data
                            // field only prints a stack trace and does not stop the code below.
                            response.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (ParseUtils.isRequestSuccess(response)) {
                            Gson gson = new Gson();
                            // Gson maps the data JSON onto UserPo; a null result skips saving but
                            // still moves on to the success screen.
                            UserPo userPo = gson.fromJson(ParseUtils.parseDataJsonString(response), UserPo.class);
                            if (userPo != null) {
                                Preference.putUserPo(userPo);
                            }
                            hideProgress();
                            startToRegisterSuccessActivity();
                        } else {
                            // On failure the progress is hidden and the server message shown only
                            // when state is 0.
                            if (state == 0) {
                                hideProgress();
                                // Concatenating with an empty string turns a null message into the
                                // text null instead of failing.
                                Toast.makeText(getApplicationContext(), "" + ParseUtils.responseMessage(response), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.e(error);
                // Every transport error hides the progress; NoConnectionError gets the no-network
                // text, any other error the generic verification failure text.
                hideProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.not_network_remind),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getRequestQueue().add(mRequestRegister);
    }

    /**
     * 请求获取 验证码
     */
    private void requestValidCode(String phone, String type) {
        // type is the string register here, passed through ParameterHelper to path v1/100.
        Map<String, String> parameterMap = ParameterHelper.getRequestValidCodeParameterMap(phone, type);
        Request<JSONObject> mRequestValidCode = new HdGetRequest(
                DomainConstant.DOMAIN_NAME + "v1/100",
                parameterMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The value from responseParse is not kept; only isRequestSuccess picks
                        // between the sent and the failed toast.
                        ParseUtils.responseParse(response);
                        if (ParseUtils.isRequestSuccess(response)) {
                            Toast.makeText(RegisterVerificationActivity.this,
                                    getResources().getText(R.string.register_success_phone), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterVerificationActivity.this,
                                    getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The countdown started by onClick keeps running whatever the outcome, so a failed
                // request still blocks a new one until the count ends.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });

        getRequestQueue().add(mRequestValidCode);
    }

    @Override
    protected void onDestroy() {
        // Passes this activity to the base cancelAllRequest before the superclass teardown.
        cancelAllRequest(this);
        super.onDestroy();
    }

    /**
     * Schedules the task at once and then every 1000 ms. With count 60 it posts MSG_SUCCESS for
     * 60, 59 down to 1, then MSG_FAILURE on the tick that finds 0, about 60 seconds after the tap.
     */
    public void startCount() {
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {

                // A positive count sends its value in message.obj as an Integer; zero or below
                // sends MSG_FAILURE, which cancels the timer from the handler's thread.
                if (count > 0) {

                    Message message = new Message();
                    message.what = MSG_SUCCESS;
                    message.obj = count;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
                // The decrement follows the send, so the value shown is the one from before this
                // tick's decrement.
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /** 注册成功 跳转至 注册成功页面 */
    private void startToRegisterSuccessActivity() {
        // No extras are added, so RegisterSuccessActivity reads forgetpwd as false and its button
        // leads to MainActivity.
        Intent intent = new Intent(this, RegisterSuccessActivity.class);
        // finish before startActivity leaves the success screen on top, so Back does not return to
        // code entry.
        finish();
        startActivity(intent);
    }

}
