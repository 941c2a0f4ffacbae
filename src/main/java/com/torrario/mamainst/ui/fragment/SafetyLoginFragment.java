/*
 * Runs a login screen where the user enters an 11-character login name, asks for a one-time code
 * and then logs in with that code. Tapping the code link checks the name and sends a GET for the
 * code. If no countdown is running, it also starts a Timer that posts once a second to a Handler,
 * which shows the seconds left and blocks the link, then restores the link when the count runs
 * out. Tapping login checks both fields, shows progress and posts the name and code. On success
 * the returned user is stored in Preference, the countdown is stopped, a follow-up screen may
 * open, and the host activity is finished. The falg flag, count and the timer pair are shared by
 * the click handler, the timer thread and the Handler.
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
import com.google.gson.Gson;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.UserPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParameterHelper;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.ForgetPwdActivity;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.MyConcernCourseActivity;
import com.torrario.mamainst.ui.RegisterActivity;
import com.torrario.mamainst.utils.PatternUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class SafetyLoginFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "PasswordLoginFragment";
    /**
     * What codes for mHandler: MSG_SUCCESS carries the seconds left in msg.obj, and MSG_FAILURE
     * resets the code link once the count reaches zero.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    private static final int MSG_ACTION_CALL_BACK = 2;
    private Button btnLogin;
    private EditText editName;
    private EditText editValidateCode;
    /**
     * Set on each code request from whether the trimmed name matches PatternUtils.patternMailbox,
     * then passed to requestValidCode.
     */
    private boolean isEmail;
    private HdTitleBar hdTitleBar;
    private TextView tvForgetGetcode;

    //验证码验证
    private boolean falg = true;
    /**
     * Seconds left in the countdown: onClick sets it to 60 when a countdown starts, and the timer
     * task reads and decrements it on its own thread.
     */
    private int count;
    /**
     * Created together by startCount and cancelled together by MSG_FAILURE or by a successful
     * login; both are null until the first countdown starts, which is why the login path checks
     * them for null.
     */
    private TimerTask timerTask;
    private Timer timer;

    private String userToken;
    private String photoUrl;
    private String userName;
    private String platform;

    /**
     * Inflates the layout, initialises ShareSDK with the fragment's context, then looks up the
     * views and attaches listeners; initData has an empty body.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View groupView  = inflater.inflate(R.layout.tab_fragment_sms_password_login,null);
        ShareSDK.initSDK(getContext());
        initView(groupView);
        initData();
        return groupView;
    }

    /**
     * Looks up the code link, the two inputs and the login button, then registers this fragment as
     * the click listener for the link and the button; onClick tells them apart by view id.
     */
    protected void initView(View groupView) {
        tvForgetGetcode = (TextView) groupView.findViewById(R.id.tv_forget_getcode);
        editName =  (EditText)groupView.findViewById(R.id.edt_login_name);
        editValidateCode =  (EditText)groupView.findViewById(R.id.edt_forget_verification);
        btnLogin = (Button) groupView.findViewById(R.id.btn_login);
        setListener();
    }
    private void setListener() {
        tvForgetGetcode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }
    private void initData() {

    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that constructs the fragment; the timer thread posts here instead of touching views itself.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SUCCESS:
                    try {
                    // Once the fragment is detached, getActivity() returns null; the exception
                    // this raises is swallowed by the empty catch, so a late tick changes nothing.
                    Resources resourceRed = getActivity().getBaseContext().getResources();
                    // This local shadows the field and holds the value captured when the message
                    // was sent, not the current count.
                    int count = (Integer)msg.obj;
                    ColorStateList csl = resourceRed.getColorStateList(R.color.color_c6c6c6);
                    if (csl != null)
                    {
                        tvForgetGetcode.setTextColor(csl);
                    }
                    // Example: the first tick carries 60, so the link reads "60" followed by the
                    // register_verification_code text; the last number shown is 1.
                    tvForgetGetcode.setText(count + getResources().getString(R.string.register_verification_code));
                    // The link stays unclickable for the whole countdown; only the MSG_FAILURE
                    // branch makes it clickable again.
                    tvForgetGetcode.setClickable(false);
                    } catch (Exception e) {
                    }
                    break;

                case MSG_FAILURE:
                    try {
                    // The task and the timer are both stopped first, so that they stop even when
                    // the fragment has left its activity and the lines below throw. Login success
                    // also cancels them in case the countdown is still running.
                    timerTask.cancel();
                    timer.cancel();
                    tvForgetGetcode.setClickable(true);
                    tvForgetGetcode.setText(getResources().getText(R.string.register_phone_code));
                    ColorStateList cslresourcePrimaryStyle = getActivity().getBaseContext().
                            getResources().getColorStateList(R.color.colorPrimaryStyle);
                    if (cslresourcePrimaryStyle != null)
                    {
                        tvForgetGetcode.setTextColor(cslresourcePrimaryStyle);
                    }
                    tvForgetGetcode.setFocusable(true);
                    // Setting falg back to true lets the next accepted tap on the link start a new
                    // 60-second countdown.
                    falg = true;
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Schedules a task on a new Timer thread with no delay and a one-second period. With count at
     * 60, the ticks post 60, 59, down to 1 as MSG_SUCCESS. The 61st tick, about 60 seconds in,
     * sees 0 and posts MSG_FAILURE, whose handler cancels the timer.
     */
    public void startCount() {
        timer = new Timer();
           timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0)
                {
                    //弄一个定时器给一个初始的值减一，把这个值给handler的变量
                    Message message = new Message();
                    message.what = MSG_SUCCESS;
                    message.obj = count;
                    mHandler.sendMessage(message);
                }
                else
                {
                    mHandler.sendEmptyMessage(MSG_FAILURE);
                }
                // The decrement comes after the post, so the value sent with a tick is the same
                // value that was tested against zero.
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed before the switch, so each branch checks the trimmed
        // text.
        String strEditLoginName = editName.getText().toString().trim();
        String strValidateCode = editValidateCode.getText().toString().trim();
        switch (v.getId())
        {
            case R.id.tv_forget_getcode:
                {
                    if (TextUtils.isEmpty(strEditLoginName)) {
                        Toast.makeText(getContext(), R.string.login_input_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Matcher matcherNumber = PatternUtils.patternNumber.matcher(strEditLoginName);
                    Matcher matcherMailbox = PatternUtils.patternMailbox.matcher(strEditLoginName);
                    matcherNumber.matches();
                    // Of the two matches, only the mailbox result is kept, as isEmail, for the
                    // code request.
                    isEmail = matcherMailbox.matches();
                    // The trimmed name must be exactly 11 characters long; for example, a
                    // 10-character entry shows the register_name toast and sends nothing.
                    if (strEditLoginName.length() != 11) {
                        Toast.makeText(getContext(), R.string.register_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code request goes out on each tap that passes the checks above. falg is
                    // true only while no countdown runs, so a running countdown is not restarted.
                    requestValidCode(strEditLoginName,isEmail,"login");

                    if (falg) {
                        falg = false;
                        // Sets the countdown to 60 seconds.
                        count = 60;
                        startCount();
                    }

                }
                break;
            case R.id.btn_login:
            {
                // The checks run in order: empty name, empty code, then the 11-character length.
                // The first one that fails shows its toast and returns before any progress
                // indicator appears.
                if (TextUtils.isEmpty(strEditLoginName)) {
                    Toast.makeText(getContext(), R.string.login_input_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(strValidateCode)) {
                    Toast.makeText(getContext(), R.string.login_input_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (strEditLoginName.length() != 11) {
                    Toast.makeText(getContext(), R.string.register_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Progress is shown before the request is queued; both listeners in login call
                // hideProgress.
                showProgress();
                login(strEditLoginName,strValidateCode);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds the query with ParameterHelper from the name and the type ("login" here) and sends a
     * GET. It judges the JSON body with ParseUtils.isRequestSuccess; a NoConnectionError gets the
     * no-network toast, and any other Volley error gets the generic code-failure toast.
     */
    private void requestValidCode(String intentEditLoginName,boolean isEmail,String type) {
        Map<String, String> parameterMap = ParameterHelper.getRequestValidCodeParameterMap(intentEditLoginName,type);
        Request<JSONObject> mRequestValidCode = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/100", parameterMap, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.json(response.toString());
                        // An answer that arrives after the screen was left shows nothing.
                        if (!isAdded()) return;
                        if (ParseUtils.isRequestSuccess(response)) {
                            Toast.makeText(getContext(), getResources().getText(R.string.register_success_phone),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(getContext(),
                                    getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The response arrives later, through the queue from BaseFragment, which is why both
        // listeners first check isAdded before using resources.
        getRequestQueue().add(mRequestValidCode);
    }

    /**
     * Sends the trimmed name as phone_no and the typed code as validateCode in a POST to the login
     * endpoint.
     */
    private void login(String strEditLoginName, String strEditPasswordCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_no", strEditLoginName);
        params.put("validateCode", strEditPasswordCode);
        Request<JSONObject> requestLogin = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/104", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        if (ParseUtils.isRequestSuccess(response)) {
                            // The flag is read before anything is stored. If it is set, the
                            // course-follow screen opens once and the flag is cleared, so later
                            // logins skip that screen.
                            boolean isLoginPopupAttention = Preference.getBoolean(
                                    "logiin_is_popup_attention_ui", false);
                            Gson gson = new Gson();
                            // Maps the data part of the response to UserPo with Gson; if the
                            // result is null, the stored user is left as it was.
                            UserPo userPo = gson.fromJson(ParseUtils.parseDataJsonString(response),
                                    UserPo.class);
                            if (userPo != null) {
                                Preference.putUserPo(userPo);
                            }
                            // Stops any countdown still running, so its timer thread does not keep
                            // posting to this fragment after the activity closes.
                            if (timerTask != null) {
                                timerTask.cancel();
                            }
                            if (timer != null) {
                                timer.cancel();
                            }
                            if (isLoginPopupAttention) {
                                Intent intent = new Intent(getActivity(), MyConcernCourseActivity.class);
                                Preference.putBoolean("logiin_is_popup_attention_ui", false);
                                startActivity(intent);
                            }
                            // The host activity is finished on every successful login, after any
                            // follow-up activity has been started.
                            getActivity().finish();
                        } else {
                            hideProgress();
                            // A rejected login shows the message that ParseUtils.responseMessage
                            // extracts from the response.
                            Toast.makeText(getActivity(), ParseUtils.responseMessage(response),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tagging the request with the host activity lets it be cancelled by that tag through the
        // Volley queue.
        requestLogin.setTag(getActivity());
        getRequestQueue().add(requestLogin);
    }

    /**
     * Calls finish before startActivity on the same activity; finish only marks the activity for
     * closing, so the launch still goes through it.
     */
    private void startToMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Opens the registration screen and keeps this one on the back stack.
     */
    private void startToRegisterActivity() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the password-recovery screen and keeps this one on the back stack.
     */
    private void startToForgetPwdActivity() {
        Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * Opens MainActivity without finishing the host activity.
     */
    private void startToTestMainPwdActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }
}
