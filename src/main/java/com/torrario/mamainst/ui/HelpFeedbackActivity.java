/*
 * Shows the help page from DOMAIN_NAME_M in a WebView, with JavaScript and geolocation enabled and
 * the stored token passed as a query parameter. A progress indicator is shown while a page loads
 * and hidden when it finishes. The title bar's back position closes the screen, and position 1
 * opens FeedbackActivity.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 帮助
 */
public class HelpFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private HdTitleBar hdTitleBar;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        initView();
        // Hides any progress before loading begins; the WebViewClient shows it again when a page
        // starts.
        hideProgress();
        initData();
        setListener();
    }

    private void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        String token = Preference.getString("token");
        // The token from Preference is appended as the token query parameter without URL encoding.
        String url = DomainConstant.DOMAIN_NAME_M + "m/appHelp?token="+token;
        webView.loadUrl(url);
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        hdTitleBar.setRightTextViewColor(getResources().getColor(R.color.colorPrimaryStyle));
        webView = (WebView) findViewById(R.id.wv_activity);
    }

    private void setListener() {
        hdTitleBar.setOnClickListener(this);
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // -1 closes the screen and 1 opens FeedbackActivity on top of it; other positions
                // are ignored.
                if (position == -1) {
                    finish();
                } else if (position == 1) {
                    Intent intent = new Intent(HelpFeedbackActivity.this , FeedbackActivity.class);
                    startActivity(intent);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // webView布局加载完后，执行 hideProgress()隐藏轮盘
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start, including links followed inside the view, shows the progress
                // again until onPageFinished hides it.
                showProgress();
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
