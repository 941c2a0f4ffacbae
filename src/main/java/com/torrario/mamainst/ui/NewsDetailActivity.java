/*
 * Opens a news item's address in a WebView. Callers start it through toNewsDetailActivity, which
 * puts the address in the intent, and onCreate reads it back before initView configures the
 * WebView and loads it. initData then wires the title bar so that back first steps through the
 * page history and closes the screen only when there is none left.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

/**
 * 头条新闻详情：在网页中显示新闻地址
 */
public class NewsDetailActivity extends BaseActivity {

    public static final String TAG = "NewsDetailActivity";
    private static final String KEY_URL = "url";
    private WebView webView;
    private HdTitleBar hdTitleBar;
    private String url;

    /**
     * KEY_URL is private, so this helper is the way for other screens to pass the address in.
     */
    public static void toNewsDetailActivity(Context context, String url) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is read before initView because initView loads it immediately. Without the extra,
        // url stays null.
        if (getIntent() != null) {
            url = getIntent().getStringExtra(KEY_URL);
        }
        setContentView(R.layout.activity_news_detail);
        initView();
        initData();
    }

    private void initData() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int clickType) {
                switch (clickType) {
                    case -1:
                        // Back walks the WebView's own history first. For example, after following
                        // two links the first two presses each go back a page and the third closes
                        // the screen.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        });
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        KLog.i(url);
        webView.loadUrl(url);
    }
}
