/*
 * Shows a feedback form as a web page. The stored token is appended to the page URL as a query
 * parameter, and the page is loaded into a WebView with JavaScript on. The page can call
 * performPayFunctionOnAndroid on the "pay" object to report that feedback was sent, which shows a
 * thank-you toast and closes the screen. Page start and finish show and hide the progress
 * indicator.
 */
package com.torrario.mamainst.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private HdTitleBar hdTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_prep);
        initView();
        hideProgress();
        initData();
        setListener();
    }

    private void initData() {


        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the page's scripts run and can reach the bridge object.
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        // 从sharedPreference 中取出 token

        String token = Preference.getString("token");

        String url = DomainConstant.DOMAIN_NAME_M + "m/my/appFeedBack?token=" + token;

        // Registered before loadUrl so the object is present when the page's scripts run.
        webView.addJavascriptInterface(new PayJavaScriptInterface(), "pay");

        webView.loadUrl(url);

    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        hdTitleBar.setTitle("反馈");
        webView = (WebView) findViewById(R.id.wv_activity);
    }

    private void setListener() {
        hdTitleBar.setOnClickListener(this);
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // -1 closes the screen; other positions do nothing.
                switch (position) {
                    case -1:
                        finish();

                        break;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // onPageStarted shows and onPageFinished hides the progress indicator, so it covers
            // every page load, including links followed inside the page.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                showProgress();
            }


        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
    final class PayJavaScriptInterface {

        @JavascriptInterface
        public void performPayFunctionOnAndroid() {
            // Shows the thank-you toast first, then closes the screen.
            Toast.makeText(FeedbackActivity.this, "反馈成功，感谢您提供的宝贵意见，我们将尽快处理。谢谢！\n", Toast.LENGTH_SHORT).show();
            finish();

        }
    }

}
