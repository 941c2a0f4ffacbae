/*
 * Edits one profile field chosen by the caller through the modifyType extra (nickname, description
 * or phone) and posts the new value to v1/105. onCreate reads the field type and the result code
 * to return. initData adapts the input box and the label to that type. The title bar's position 1
 * checks the text and calls submitModify. On success the activity returns the typed text as
 * resultText under the caller's result code and closes.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.EditTextWithDel;
import com.torrario.mamainst.widget.HdTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class ModifiedDataActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "ModifiedDataActivity";
    /**
     * Intent extra key; its value selects the field and is sent unchanged as the request's "type"
     * parameter.
     */
    private static final String MODIFYTYPE = "modifyType";
    private static final String DESCRIPTION = "description";
    private static final String NICKNAME = "nickname";
    private static final String PHONE = "phone";
    /**
     * Holds the modifyType extra; when the extra is absent it is null, so initData changes nothing
     * and submission skips the phone check.
     */
    private String ModifyYype;
    private EditTextWithDel contentEditText;
    private TextView tvName;
    private HdTitleBar hdTitleBar;
    /**
     * Result code returned to the caller on success, read from the "resultCode" extra with a
     * default of 0.
     */
    private int resultCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null!=getIntent()){
            ModifyYype = getIntent().getStringExtra(MODIFYTYPE);
            resultCode = getIntent().getIntExtra("resultCode",0);
        }
        setContentView(R.layout.activity_modified_data);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        // All three types set the box to full width and 100 pixels high; only description is
        // prefilled, from the stored "intro" preference, and only phone restricts the input.
        if (NICKNAME.equals(ModifyYype)){
            contentEditText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            tvName.setText("昵称");
        }else if (DESCRIPTION.equals(ModifyYype)){
            contentEditText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            if (!TextUtils.isEmpty(Preference.getString("intro"))){
                contentEditText.setText(Preference.getString("intro"));
            }

            tvName.setText("签名");
        }else if (PHONE.equals(ModifyYype)){
            contentEditText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
            contentEditText.setKeyListener(new DigitsKeyListener(false,true));
        }
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        tvName = (TextView) findViewById(R.id.tv_nickname);
        contentEditText = (EditTextWithDel) findViewById(R.id.et_comment_content);

    }

    private void setListener() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position){
                    case -1:
                        finish();
                        break;
                    // Position 1 submits. For phone, any length other than 11 is rejected first,
                    // e.g. 10 digits; other types are rejected only when empty. The text is sent
                    // as typed, without trimming.
                    case 1:
                        String content = contentEditText.getText().toString();
                        if (PHONE.equals(ModifyYype) && content.length()!=11){
                            Toast.makeText(ModifiedDataActivity.this, R.string.register_name, Toast.LENGTH_SHORT).show();
                        }else {
                            if (TextUtils.isEmpty(content)) {
                                Toast.makeText(ModifiedDataActivity.this, R.string.modify_password_contnet, Toast.LENGTH_SHORT).show();
                            } else {
                                submitModify(content);
                            }
                        }
                        break;
                }
            }
        });

    }

    private void submitModify(final String content) {

        Map<String, String> params = new HashMap<String, String>();
        String token = Preference.getString("token");
        params.put("token", token);
        params.put("type", ModifyYype);
        params.put("value", content);
        showProgress();
        // Posts token, type and value; the progress shown just before must be hidden in both
        // listeners.
        Request<JSONObject> request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/105", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                if (ParseUtils.isRequestSuccess(response)) {
                    Toast.makeText(ModifiedDataActivity.this, R.string.modify_contnet_succeed, Toast.LENGTH_SHORT).show();
                    // Returns the launching intent with resultText added, so the caller gets back
                    // its own extras plus the new value, under the code it chose.
                    Intent intent = getIntent();
                    intent.putExtra("resultText",content);
                    setResult(resultCode, intent);

                    finish();
                }else {
                    Toast.makeText(ModifiedDataActivity.this, R.string.modify_password_failure, Toast.LENGTH_SHORT).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgress();
                Toast.makeText(ModifiedDataActivity.this, R.string.modify_password_failure, Toast.LENGTH_SHORT).show();
            }
        });
        request.setTag(TAG);

        getRequestQueue().add(request);
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending v1/105 request, so its listener does not show a toast or finish after
        // destruction.
        getRequestQueue().cancelAll(TAG);
    }
}
