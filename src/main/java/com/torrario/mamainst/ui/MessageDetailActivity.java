/*
 * Shows one notification message in full: its title, formatted publish date and HTML body in a
 * WebView. Callers start it through toActivity with a message id. When that extra is missing or
 * empty, initdata falls back to getNotificationType(). requestMessageDetail then fetches the
 * message from v1/601, and displayMessageDetail fills the views from the returned data object. The
 * progress shown in initdata is hidden on success and on error.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.BaiduUtils;
import com.torrario.mamainst.utils.DateUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick{

    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String TAG = "MessageDetailActivity";
    private TextView tvNewsName;
    private TextView tvNewsDate;
    private HdTitleBar hdTitleBar;
    private WebView webview;
    private RelativeLayout rlMomOfficial;

    /**
     * Stores the id under KEY_MESSAGE_ID, where initdata reads it back.
     */
    public static void toActivity(Context context, String messageId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(KEY_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        initView();
        initdata();
        setListener();
    }

    private void initdata() {
        showProgress();
        String messageId = null;
        Intent intent = getIntent();
        // If the extra is missing or empty, the id comes from getNotificationType(); any exception
        // from that call is dropped, and messageId keeps the null or empty value it had.
        if (intent != null) {
            messageId = getIntent().getStringExtra(KEY_MESSAGE_ID);
            if(TextUtils.isEmpty(messageId)){
                try {
                    messageId = BaiduUtils.getNotificationType();
                }catch (Exception e){
                }
            }
        }
        requestMessageDetail(messageId);

    }

    private void initView() {
        tvNewsName = (TextView) findViewById(R.id.tv_news_name);
        tvNewsDate = (TextView) findViewById(R.id.tv_news_date);
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        webview = (WebView) findViewById(R.id.wv_news_content);
        rlMomOfficial = (RelativeLayout) findViewById(R.id.rl_mom_official);
        // Sets the WebView's default encoding, so HTML loaded later is decoded as UTF-8.
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    private void setListener() {
        hdTitleBar.setOnTitleBarClick(this);
        // The anonymous listener finishes the activity on -1, as onTitleBarClick below does; every
        // other position does nothing.
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position) {
                    case -1:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 显示详情
     * @param jsonObject
     */
    private void displayMessageDetail(JSONObject jsonObject){
        hideProgress();
        // A null jsonObject leaves all the views unchanged apart from the hidden progress.
        if (null!=jsonObject){
            try {
                // The rl_mom_official block is made visible only once data has arrived.
                rlMomOfficial.setVisibility(View.VISIBLE);
                // get throws JSONException for a missing key; the catch below then skips the
                // remaining fields, and fields set before that stay filled.
                tvNewsName.setText(""+jsonObject.get("title"));
                long pubDate= (Long) jsonObject.get("pubDate");
                tvNewsDate.setText(DateUtils.getOrderPayTime(pubDate));
                // The content is loaded as HTML with no base URL; the "" + concatenation turns any
                // value, including JSONObject.NULL, into text.
                webview.loadDataWithBaseURL(null, "" + jsonObject.get("content"), "text/html", "utf-8", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 获取详情
     *
     * @param messageId
     */
    private void requestMessageDetail(String messageId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        // messageId can be null or empty here when neither source supplied one.
        params.put("messageId", messageId);

        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/601", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        // A failed status only hides the progress and shows nothing else; data
                        // that fails to parse is only logged.
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(dataString);
                                displayMessageDetail(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                hideProgress();
            }
        });
        request.setTag(TAG);

        getRequestQueue().add(request);
    }


    @Override
    public void onTitleBarClick(int position) {
        switch (position) {
            case -1:
                finish();
                break;
        }
    }
}
