/*
 * Shows a web page in a WebView, taking the link and a type from the launching intent. The type
 * selects one of three title strings, and for type "4" the stored token is appended to the link as
 * a query parameter. A JavaScript bridge named "pay" lets the page open PayActivity with a name
 * and price. The back button finishes the screen or steps the WebView back once, depending on
 * falg, which the active WebViewClient clears whenever the page navigates to another link.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

public class WapActivity extends BaseActivity {

    public static final String TAG="WapActivity";
    private static final String KEY_URL="link";
    private static final String KEY_TYPE="type";
    private WebView webView;
    private HdTitleBar hdTitleBar;
    private String url;
    /**
     * True while no in-page navigation has happened since the last back step; when false, back
     * goes back one WebView page and resets it, so the next back press finishes even if more
     * WebView history remains.
     */
    private boolean falg = true;
    private String type;

    public static void toWapActivity(Context context,String url,String type)
    {
        Intent intent=new Intent(context,WapActivity.class);
        intent.putExtra(KEY_URL,url);
        intent.putExtra(KEY_TYPE,type);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            url = getIntent().getStringExtra(KEY_URL);
            type=getIntent().getStringExtra(KEY_TYPE);
        }
        setContentView(R.layout.activity_vip);
        // initView reads url and type, so the extras must be read first; initData then needs
        // hdTitleBar, which initView sets.
        initView();
        initData();
    }


    private void initData() {
        if(!TextUtils.isEmpty(type)) {
            if("4".equals(type)) {
                hdTitleBar.setTitle(getResources().getString(R.string.title_app_name_vip_text));
            }else if("5".equals(type)) {
                hdTitleBar.setTitle(getResources().getString(R.string.news_detail));
            }else if("100".equals(type)) {
                hdTitleBar.setTitle(getResources().getString(R.string.title_live_preview));
            }
        }
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int clickType) {
                switch (clickType) {
                    case -1:
                        if(falg){
                            finish();
                        }else{
                            falg = true;
                            webView.goBack();
                        }
                        break;
                }
            }
        });
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        webView = (WebView) this.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient());
        // Exposes PayJavaScriptInterface to page script under the name "pay"; only methods
        // annotated with @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new PayJavaScriptInterface(), "pay");
        String token= Preference.getString("token");
        // logged without the token
        String logUrl = url;
        if(!TextUtils.isEmpty(type) && "4".equals(type)) {
            // The token is joined with "?" directly, so the link for type "4" is expected to carry
            // no query string of its own.
            url = url + "?token=" + token;
        }
        KLog.i(logUrl);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });

        // This client replaces those set above and is the one in effect: it shows progress when a
        // page starts, hides it when the page finishes, and clears falg on each link navigation
        // while leaving the load to the WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                falg = false;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    final class PayJavaScriptInterface {

        /**
         * Called from page script as pay.performPayFunctionOnAndroid(name, price); it logs the
         * call and opens PayActivity of type "vip" with that name and price.
         */
        @JavascriptInterface
        public void performPayFunctionOnAndroid(String payName, double price) {
            KLog.v(TAG,"call performPayFunctionOnAndroid : payName = " + payName + ", price = "
                    + price);
            long id=1;
            String cover="";
            PayActivity.toPayActivity(WapActivity.this, id, payName, "vip", cover, price);
        }
    }
}
