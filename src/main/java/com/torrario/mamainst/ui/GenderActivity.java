/*
 * Lets the user pick a gender in a radio group and sends the choice to v1/105 as a POST. The
 * request carries the stored token, the modifyType extra as type, and "true" or "false" as value.
 * The radio listener keeps flag up to date, and title bar position 1 submits it. On success the
 * launching intent is returned with resultText set to the sent value, using the resultCode extra
 * as the result code. Requests are tagged with TAG so that onDestroy can cancel any that are still
 * pending.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 性别
 */
public class GenderActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GenderActivity";

    private HdTitleBar hdTitleBar;

    private static final String MODIFYTYPE = "modifyType";
    private static final String RESULTCODE = "resultCode";
    private String ModifyYype;
    private int resultCode;
    /**
     * Defaults to "true", so submitting without touching the radio group sends "true".
     */
    private String flag="true";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extras are missing, ModifyYype stays null and resultCode falls back to 0.
        if (getIntent() != null) {
            ModifyYype = getIntent().getStringExtra(MODIFYTYPE);
            resultCode = getIntent().getIntExtra(RESULTCODE,0);
        }
        setContentView(R.layout.activity_gender_sex);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getRequestQueue().cancelAll(TAG);
    }

    private void initData() {

    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
    }

    private void setListener() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                // The value depends on the checked button's label: text equal to 男 gives "true",
                // and any other label gives "false".
                if(rb.getText().toString().equals("男")){
                    flag="true";
                }else{
                    flag="false";
                }
            }
        });
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // -1 closes the screen without saving, 1 submits the current flag, and other
                // positions do nothing.
                switch (position) {
                    case -1:
                        finish();
                        break;
                    case 1:
                        submitModify(flag);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 提交修改
     */
    private void submitModify(final String flag) {
        Map<String, String> params = new HashMap<>();
        // The token is read from Preference each time a submission is made, not cached.
        String token = Preference.getString("token");
        params.put("token",token);
        params.put("type",ModifyYype);
        params.put("value",flag);
        showProgress();
        Request<JSONObject> request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/105", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        boolean isSuccess = ParseUtils.isRequestSuccess(response);
                        if (isSuccess) {
                            Toast.makeText(GenderActivity.this, R.string.modify_contnet_succeed,Toast.LENGTH_SHORT).show();
                            Intent intent = getIntent();
                            intent.putExtra("resultText",flag);
                            // Returns the same intent that launched this screen, with resultText
                            // added, under the code the caller supplied.
                            setResult(resultCode,intent);
                            finish();
                        }else{
                            Toast.makeText(GenderActivity.this, R.string.modify_password_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        hideProgress();
                        Toast.makeText(GenderActivity.this, R.string.modify_password_failure, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The tag lets onDestroy cancel this request, so its callbacks do not run after the
        // activity is gone.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
            default:
                break;
        }
    }
}
