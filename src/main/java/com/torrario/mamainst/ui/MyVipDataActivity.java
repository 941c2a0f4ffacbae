/*
 * Shows the VIP upgrade page in a WebView and passes its pay action to native payment. initView
 * turns on JavaScript, keeps navigation inside the mobile site, registers a JavaScript object
 * named "pay" and loads the VIP list with the stored token as a query parameter. When page script
 * calls pay.performPayFunctionOnAndroid, PayActivity opens with the item name and price.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

/**
 * Description：用户VIP升级界面
 */
public class MyVipDataActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "MyVipDataActivity";

    private HdTitleBar hdTitleBar;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip_data);

        initView();
        setListener();
        initData();
    }

    private void initData() {

    }

    private void setListener() {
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

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置webview提供javascript接口
        webSettings.setSupportZoom(false);// 设置webview不支持缩放
        // 只打开本站的链接，其他网站的页面不在此打开，免得它调用支付接口
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for any URL outside DOMAIN_NAME_M stops the WebView from loading
                // it; site URLs return false and load in place.
                return !url.startsWith(DomainConstant.DOMAIN_NAME_M);
            }
        });
        // Registered before loadUrl so the page's script can find the "pay" object once the page
        // runs.
        webView.addJavascriptInterface(new PayJavaScriptInterface(), "pay");
        String token = Preference.getString("token");
        String url = DomainConstant.DOMAIN_NAME_M + "m/user/vipList?token="+token;
        webView.loadUrl(url);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAllRequest(TAG);
    }

    final class PayJavaScriptInterface {

        @JavascriptInterface
        public void performPayFunctionOnAndroid(String payName, double price) {
            KLog.v(TAG,"call performPayFunctionOnAndroid : payName = "+payName+", price = "+price);
            // The arguments 1, "vip" and "" are fixed; only the page-supplied name and price vary
            // between calls.
            PayActivity.toPayActivity(MyVipDataActivity.this, 1, payName,"vip", "", price);
        }

    }
}
