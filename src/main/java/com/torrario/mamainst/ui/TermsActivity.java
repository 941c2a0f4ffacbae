/*
 * Shows the terms page in a WebView. initView binds the title bar and WebView, loads the fixed
 * terms address and makes title bar position -1 close the screen. JavaScript stays at the WebView
 * default of disabled because the settings are not changed here.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.http.HttpUrlConstant;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 服务条款：在 WebView 中显示条款页面
 */
public class TermsActivity extends BaseActivity {

    private WebView webView;
    private HdTitleBar hdTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initView();
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        webView = (WebView) findViewById(R.id.webView);
        // Set before loadUrl so that the first page and its links load inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUrlConstant.URL_BANNER_TERMS);
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position) {
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }
}
