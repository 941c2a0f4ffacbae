/*
 * Shows the last step of a registration or password-reset flow, chosen by the boolean extra
 * "forgetpwd" read once in onCreate. That flag swaps the message text and decides where the button
 * leads: LoginActivity after a reset, MainActivity otherwise.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 注册成功页面
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private HdTitleBar hdTitleBar;
    private TextView tvRegisterText;
    private Button btnSuccess;
    /**
     * Copy of the "forgetpwd" extra; false when the extra is absent, as it is when
     * RegisterVerificationActivity opens this screen.
     */
    private boolean flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        flag = getIntent().getBooleanExtra("forgetpwd", false);
        initView();
    }

    public void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        btnSuccess = (Button) findViewById(R.id.btn_register_success);
        tvRegisterText = (TextView) findViewById(R.id.tv_register_success);
        btnSuccess.setOnClickListener(this);
        // initData runs after the views are bound because it writes into tvRegisterText, and flag
        // was already set by onCreate.
        initData();
        setListener();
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

    private void initData() {
        // Only the reset case changes the text; otherwise the text from the layout stays.
        if (flag) {
            tvRegisterText.setText(getResources().getText(R.string.forget_success_text));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_success:
                startToLoginActivity();
                break;
            default:
                break;

        }
    }

    private void startToLoginActivity() {
        Intent intent;
        if (flag) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // finish comes before startActivity, so this screen leaves the back stack and Back from
        // the next screen does not return here.
        finish();
        startActivity(intent);
    }
}
