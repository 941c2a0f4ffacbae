/*
 * Shows the about-us page in a WebView. onCreate inflates the layout, then initView binds the
 * title bar and WebView and wires the title bar. initData then configures the WebView and loads
 * the fixed about-us address. initView must run first because initData uses the webView field that
 * it sets.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.http.HttpUrlConstant;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 关于我们：在网页中显示关于我们的页面
 */
public class AboutPrepActivity extends BaseActivity {

    private HdTitleBar hdTitleBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_prep);
        initView();
        initData();
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        webView = (WebView) findViewById(R.id.wv_activity);
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // Position -1 closes the screen, and every other position is ignored here.
                if (position == -1) {
                    finish();
                }
            }
        });
    }

    private void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUrlConstant.URL_BANNER_ABOUTUS);
    }
}
