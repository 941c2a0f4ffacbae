/*
 * Collects a login name and password, checks them locally, and sends them to the registration
 * endpoint v1/101 as a GET request. On success it closes itself and opens
 * RegisterVerificationActivity with both values as extras. The terms link opens TermsActivity, and
 * the title bar's back position finishes the page. The inputs are copied into fields on each click
 * so that the success callback can forward them.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private HdTitleBar hdTitleBar;
    private EditText editLoginName, editPassword;
    private Button btnRegister;

    /**
     * These hold the trimmed inputs from the most recent click, the terms link included;
     * startVerificationActivity reads them after the network reply arrives.
     */
    private String strEditLoginName,strEditPassword;
    private TextView tvTermsNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initData() {}

    public void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        editLoginName = (EditText) findViewById(R.id.edt_register_name);
        editPassword = (EditText) findViewById(R.id.edt_register_pwd);
        btnRegister = (Button) findViewById(R.id.btn_register_next);
        tvTermsNext = (TextView) findViewById(R.id.tv_terms_next);
        btnRegister.setOnClickListener(this);
        tvTermsNext.setOnClickListener(this);
        setListener();
    }

    private void setListener() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // Only position -1 closes the page; other positions fall through with no effect.
                switch (position) {
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed before validation, so a name padded with spaces is counted
        // without them.
        strEditLoginName = editLoginName.getText().toString().trim();
        strEditPassword = editPassword.getText().toString().trim();

        switch (v.getId()) {
            case R.id.btn_register_next:
                // Checks run in this order: empty name, empty password, password length outside
                // 6–14 inclusive, then a name that is not exactly 11 characters. A 5-character
                // password shows login_input_nicname even if the name is also the wrong length; a
                // 10-character name with an 8-character password shows register_name.
                if (TextUtils.isEmpty(strEditLoginName)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_name, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strEditPassword)) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_pwd, Toast.LENGTH_SHORT).show();
                } else if (strEditPassword.length() < 6 || strEditPassword.length() > 14) {
                    Toast.makeText(getApplicationContext(), R.string.login_input_nicname, Toast.LENGTH_SHORT).show();
                } else if (strEditLoginName.length() != 11) {
                    Toast.makeText(getApplicationContext(), R.string.register_name, Toast.LENGTH_SHORT).show();
                } else {
                    // Every callback of requestRegister calls hideProgress, which pairs with this.
                    showProgress();
                    requestRegister(strEditLoginName,strEditPassword);
                }
                break;

            // The last case, so no break is needed.
            case R.id.tv_terms_next:
                Intent intent = new Intent(this, TermsActivity.class);
                startActivity(intent);

        }
    }

    //注册接口请求
    @SuppressWarnings("unchecked")
    private void requestRegister(final String intentEditLoginName,String strEditPassword
    ) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("account", intentEditLoginName);
        parameterMap.put("password", strEditPassword);
        parameterMap.put("password", strEditPassword);
        // identify is always sent as "0" from this screen.
        parameterMap.put("identify","0");

        Request<JSONObject> mRequestRegister = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/101", parameterMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        
                        //设置相应返回的response的格式
                        ParseUtils.responseParse(response);

                        //判断返回来的response
                        if (ParseUtils.isRequestSuccess(response)) {
                            hideProgress();
                            //注册成功，跳转验证页面
                            startVerificationActivity();
                        } else {
                            hideProgress();
                            // The server message is concatenated onto "", so a null message is
                            // shown as the text "null".
                            Toast.makeText(getApplicationContext(), "" + ParseUtils.responseMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.e(error);
                hideProgress();
                // NoConnectionError gets the no-network text; every other Volley error gets
                // register_verification_ex.
                if(error instanceof NoConnectionError){
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });

        getRequestQueue().add(mRequestRegister);
    }

    private void startVerificationActivity() {
        Intent intent = new Intent(this, RegisterVerificationActivity.class);
        intent.putExtra("strEditLoginName", strEditLoginName);
        intent.putExtra("strEditPassword", strEditPassword);
        // finish only schedules the close, so startActivity on the next line still runs and the
        // verification page replaces this one in the back stack.
        finish();
        startActivity(intent);
    }
}
