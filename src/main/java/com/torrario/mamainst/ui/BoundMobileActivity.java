/*
 * Binds a phone number to the logged-in account. The user enters an 11-character number and taps
 * the code link, which has requestValidCode ask the server to send a verification code and starts
 * a 60-second countdown. During the countdown a Timer thread posts ticks to mHandler, which
 * updates and disables the link on the main thread and re-enables it when the count runs out.
 * Tapping the button posts the number, the code, the hashed password and the stored token to the
 * binding endpoint. On success the number is saved in Preference and returned to the caller
 * through setResult, and the countdown is stopped before the screen finishes.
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
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParameterHelper;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.PatternUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShaUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class BoundMobileActivity extends BaseActivity implements View.OnClickListener, HdTitleBar.OnTitleBarClick {
    private EditText editPhone;
    private EditText editValidateCode;
    private Button btnLogin;
    private TextView tvForgetGetcode;
    private String userToken;
    private Timer timer;
    private TimerTask timerTask;
    private TextView tvModifyUser;
    private EditText editBoundPwd;
    /**
     * what value of a tick message that carries the remaining seconds; MSG_FAILURE marks the end
     * of the countdown.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    private boolean isEmail;
    private String userName;
    private String photoUrl;
    private HdTitleBar hdTitleBar;
    private HdTitleBar titleBar;
    private String platform;
    public static final String TAG = "PasswordLoginFragment";
    /**
     * Key of the extra that carries the result code, not a phone number.
     */
    private static final String RESULTCODE = "phone";
    private static final int MSG_ACTION_CALL_BACK = 2;
    /**
     * Result code passed to setResult on success; it is read from the launching intent's "phone"
     * extra and defaults to 0.
     */
    private int resultCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_mobile);
        if (getIntent() != null) {
            resultCode = getIntent().getIntExtra(RESULTCODE, 0);
        }
        initView();
        initData();

    }

    protected void initView() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        tvForgetGetcode = (TextView) findViewById(R.id.tv_forget_getcode);
        editPhone = (EditText) findViewById(R.id.edt_login_name);
        editValidateCode = (EditText) findViewById(R.id.edt_forget_verification);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvModifyUser = (TextView) findViewById(R.id.tv_modify_user);
        editBoundPwd = (EditText) findViewById(R.id.edt_bound_pwd);
        setListener();
    }

    private void setListener() {
        tvForgetGetcode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        titleBar.setOnTitleBarClick(this);
    }

    private void initData() {
        // When Preference already holds a number under "phone", the screen shows that number,
        // hides the password field and gives the code field the background meant for the last
        // visible field. Otherwise the password field is shown below the code field.
        if(!TextUtils.isEmpty(Preference.getString("phone"))) {
            tvModifyUser.setText(getResources().getString(R.string.this_login_user)+Preference.getString("phone"));
            editValidateCode.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
            editBoundPwd.setVisibility(View.GONE);
            // Padding is set again in both branches because setBackgroundResource replaces the
            // view's padding with the drawable's padding.
            editValidateCode.setPadding(15, 0, 0, 0);
        } else {
            editValidateCode.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
            editBoundPwd.setVisibility(View.VISIBLE);
            editValidateCode.setPadding(15, 0, 0, 0);
        }
    }

    /**
     * Seconds left in the countdown; set to 60 on the click and decremented by the timer thread.
     */
    private int count;
    /**
     * True while no countdown is running; it is cleared when a countdown starts and set again by
     * MSG_FAILURE.
     */
    private boolean falg = true;

    // 在定时器减下来的数字赋值
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    try {
                        Resources resourceRed = getBaseContext().getResources();
                        // The value the timer posted, which is 60 on the first tick.
                        int count = (int) msg.obj;
                        ColorStateList csl = resourceRed.getColorStateList(R.color.color_c6c6c6);
                        if (csl != null) {
                            tvForgetGetcode.setTextColor(csl);
                        }
                        tvForgetGetcode.setText(count + getResources().getString(R.string.register_verification_code));
                        // The link stays unclickable during the countdown, so it cannot send a
                        // second code request.
                        tvForgetGetcode.setClickable(false);
                    } catch (Exception e) {
                    }
                    break;
                case MSG_FAILURE:
                    try {
                        tvForgetGetcode.setClickable(true);
                        tvForgetGetcode.setText(getResources().getText(R.string.register_phone_code));
                        ColorStateList cslresourcePrimaryStyle = getBaseContext().getResources().getColorStateList(R.color.colorPrimaryStyle);
                        if (cslresourcePrimaryStyle != null) {
                            tvForgetGetcode.setTextColor(cslresourcePrimaryStyle);
                        }
                        tvForgetGetcode.setFocusable(true);
                        // Stops both the task and the timer thread, then sets falg so that the
                        // next click can start a new countdown.
                        timerTask.cancel();
                        timer.cancel();
                        falg = true;
                    } catch (Exception e) {
                    }
                    break;
            }

        }
    };

    /**
     * The schedule uses delay 0 and period 1000. With count at 60, the first run posts 60 at once
     * and later runs post one tick per second down to 1. The 61st run, about 60 seconds in, sees 0
     * and posts MSG_FAILURE, which cancels the timer. count must be set before this is called.
     */
    public void startCount() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    Message message = new Message();
                    message.what = MSG_SUCCESS;
                    message.obj = count;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
                // Decremented on the timer thread after posting, so the handler receives the value
                // from before the decrement.
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whichever view was tapped.
        String strEditPhone = editPhone.getText().toString().trim();
        String strEditValidateCodee = editValidateCode.getText().toString().trim();
        String strEdieditBoundPwd = editBoundPwd.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_forget_getcode:
                if (TextUtils.isEmpty(strEditPhone)) {
                    Toast.makeText(this, R.string.login_input_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                Matcher matcherNumber = PatternUtils.patternNumber.matcher(strEditPhone);
                Matcher matcherMailbox = PatternUtils.patternMailbox.matcher(strEditPhone);
                matcherNumber.matches();
                // isEmail records whether the text matches the mailbox pattern and is passed to
                // requestValidCode.
                isEmail = matcherMailbox.matches();
                // Length is the only format rule applied before sending; for example, a
                // 10-character entry shows register_name and stops here.
                if(strEditPhone.length() != 11){
                    Toast.makeText(this, R.string.register_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The code request goes out on every click that reaches this point; falg only
                // prevents a second countdown from starting.
                requestValidCode(strEditPhone,isEmail,"phone");
                if (falg) {
                    falg = false;
                    count = 60;
                    startCount();
                }
                break;
            case R.id.btn_login:
                if (TextUtils.isEmpty(strEditPhone)) {
                    Toast.makeText(this, R.string.login_input_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(strEditValidateCodee)) {
                    Toast.makeText(this, R.string.login_input_pwd, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The same 11-character rule applies before binding.
                if(strEditPhone.length() != 11){
                    Toast.makeText(this, R.string.register_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The dialog shown here is hidden in both callbacks of boundMobile.
                showProgress();
                boundMobile(strEditPhone, strEditValidateCodee,strEdieditBoundPwd);
                break;
        }
    }
    private void requestValidCode(String intentEditLoginName,boolean isEmail,String type){
        // Parameters are built by ParameterHelper from the number and the type "phone".
        Map<String,String> parameterMap = ParameterHelper.getRequestValidCodeParameterMap(intentEditLoginName,type);
        Request<JSONObject> mRequestValidCode = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/100", parameterMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.json(response.toString());
                // The toast reports the server's outcome, and the countdown keeps running either
                // way.
                if(ParseUtils.isRequestSuccess(response)){
                    Toast.makeText(BoundMobileActivity.this, getResources().getText(R.string.register_success_phone), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BoundMobileActivity.this, getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError gets the no-network message, and every other Volley error gets
                // the generic failure text.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(BoundMobileActivity.this, getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BoundMobileActivity.this, getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });

        getRequestQueue().add(mRequestValidCode);
    }
    /**
     * 绑定手机
     */
    private void boundMobile(final String strEditPhone, String strEditValidateCodee, final String strEdieditBoundPwd) {
        Map<String, String> params = new HashMap<>();
        // The stored login token is sent together with the number and the code.
        String token = Preference.getString("token");
        params.put("token", token);
        params.put("value", strEditPhone);
        params.put("validateCode", strEditValidateCodee);
        // The password goes through ShaUtils.Sha rather than being sent as typed, even when
        // initData has hidden the field.
        params.put("password", ShaUtils.Sha(strEdieditBoundPwd));
        params.put("type", "phone");
        Request<JSONObject> requestLogin = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/105", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                if (ParseUtils.isRequestSuccess(response)) {
                    Toast.makeText(BoundMobileActivity.this, "恭喜您，绑定成功", Toast.LENGTH_SHORT).show();
                    Intent intent = getIntent();
                    // The bound number goes back to the caller as "resultText" on the launching
                    // intent.
                    intent.putExtra("resultText", strEditPhone);
                    setResult(resultCode, intent);
                    // Saving the number makes initData show it the next time this screen opens.
                    Preference.putString("phone", strEditPhone);
                    // The countdown is stopped before finishing so the Timer thread stops posting
                    // ticks to the handler. There is none when no code was requested on this
                    // screen.
                    if (timer != null) {
                        timerTask.cancel();
                        timer.cancel();
                    }
                    finish();
                } else {
                    hideProgress();
                    // On a server-side failure the server's own message is shown through
                    // ParseUtils.responseMessage.
                    Toast.makeText(BoundMobileActivity.this, ParseUtils.responseMessage(response), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(BoundMobileActivity.this, getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BoundMobileActivity.this, getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tagged with the activity instance, so cancelAllRequest would need this same object to
        // drop the request.
        requestLogin.setTag(this);
        getRequestQueue().add(requestLogin);
    }



    /**
     * Finishes this screen before starting MainActivity, so pressing back does not return here.
     */
    private void startToMainActivity() {
        Intent intent = new Intent(BoundMobileActivity.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    private void startToRegisterActivity() {
        Intent intent = new Intent(BoundMobileActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    private void startToForgetPwdActivity() {
        Intent intent = new Intent(BoundMobileActivity.this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike startToMainActivity, this keeps the current screen in the back stack.
     */
    private void startToTestMainPwdActivity() {
        Intent intent = new Intent(BoundMobileActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTitleBarClick(int position) {
        // -1 closes the screen, and other positions do nothing.
        switch (position) {
            case -1:
                finish();
                break;
        }

    }
}
