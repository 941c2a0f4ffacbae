/*
 * Changes the signed-in user's password: the form checks three fields, hashes the old and new
 * passwords and posts them with the stored token, then closes the hosting activity on success.
 * onCreateView initialises ShareSDK, binds the views and shows the saved phone number as the
 * current user; a click on the submit button drives the request in ModifyPwd.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.ShaUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordModifyFragment extends BaseFragment implements View.OnClickListener {

    private EditText edtModifyPwd;
    private EditText edtModifyNewPwd;
    private EditText edtModifyAffirmPwd;
    private Button btnLogin;
    private TextView tvModifyUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_password_modify, null);
        // 初始化ShareSDK
        ShareSDK.initSDK(getContext());
        initView(groupView);
        initData();
        return groupView;
    }

    /**
     * The user label is filled only when a phone number was saved by an earlier password login;
     * otherwise it keeps the layout's text.
     */
    private void initData() {
        if (!TextUtils.isEmpty(Preference.getString("phone"))) {
            tvModifyUser.setText(getResources().getString(R.string.this_login_user) + Preference.getString("phone"));
        }
    }

    protected void initView(View groupView) {

        edtModifyPwd = (EditText) groupView.findViewById(R.id.edt_modify_pwd);
        edtModifyNewPwd = (EditText) groupView.findViewById(R.id.edt_modify_new_pwd);
        edtModifyAffirmPwd = (EditText) groupView.findViewById(R.id.edt_modify_affirm_pwd);
        btnLogin = (Button) groupView.findViewById(R.id.btn_login);
        tvModifyUser = (TextView) groupView.findViewById(R.id.tv_modify_user);

        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Inputs are trimmed, so a password typed with trailing spaces is hashed without them, as
        // the login form also trims before hashing.
        String strModifyPwd = edtModifyPwd.getText().toString().trim();
        String strModifyNewPwd = edtModifyNewPwd.getText().toString().trim();
        String strModifyAffirmPwd = edtModifyAffirmPwd.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order and stop at the first failure; an empty confirmation reuses
                // the new-password message, and a confirmation differing from the new password
                // shows login_input_pwd_agreement.
                if (TextUtils.isEmpty(strModifyPwd)) {
                    Toast.makeText(getContext(), R.string.modify_password_not_null, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strModifyNewPwd)) {
                    Toast.makeText(getContext(), R.string.modify_password_new_not_null, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strModifyAffirmPwd)) {
                    Toast.makeText(getContext(), R.string.modify_password_new_not_null, Toast.LENGTH_SHORT).show();
                } else if (!strModifyAffirmPwd.equals(strModifyNewPwd)) {
                    Toast.makeText(getContext(), R.string.login_input_pwd_agreement, Toast.LENGTH_SHORT).show();
                } else {
                    showProgress();
                    // Both passwords are hashed with ShaUtils.Sha before they are sent, the same
                    // way login hashes its password.
                    ModifyPwd(ShaUtils.Sha(strModifyPwd), ShaUtils.Sha(strModifyNewPwd));
                }
                break;
        }
    }

    /**
     * Posts token, oldPassword and newPassword to v1/107; the token comes from Preference, so a
     * user must have signed in before. Every response hides the progress; success shows a
     * confirmation and finishes the activity, failure shows the server message.
     */
    private void ModifyPwd(String oldPassword, String newPassword) {
        String url = DomainConstant.DOMAIN_NAME + "v1/107";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", Preference.getToken());
        parameterMap.put("oldPassword", oldPassword);
        parameterMap.put("newPassword", newPassword);
        Request<JSONObject> requestModifyPwd = new HdPostRequest(url, parameterMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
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
                //如果是 没有网络提示
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), getResources().getText(R.string.not_network_remind), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.register_verification_ex), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tagging with the host activity groups this request with that activity's other requests
        // in the Volley queue.
        requestModifyPwd.setTag(getActivity());
        getRequestQueue().add(requestModifyPwd);
    }


    /**
     * 跳转到 测试 主界面
     */
    private void startToTestMainPwdActivity() {
        // Starts MainActivity on top without finishing the current screen.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

}
