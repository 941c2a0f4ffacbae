/*
 * Common base for the app's screens. Each screen is pushed onto MyActivityManager on create and
 * popped on destroy, and it gets crash reporting and analytics session calls through its
 * lifecycle. The class also provides shared helpers: a lazily built Volley queue, a single
 * reusable progress dialog and an error placeholder area. Subclasses call setContentView as usual,
 * and the override then finds the placeholder container that the loading-exception methods fill.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.fragment.ProgressDialogFragment;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null when the subclass layout lacks loading_exception_content_layout; in that case both
     * setLoadingExceptionLayout methods do nothing.
     */
    private FrameLayout loadingExceptionLayout;

    public static final int LOADING_NO_DATA_ERROR = 1;
    public static final int LOADING_NETWORK_ERROR = 2;

    /**
     * Created on the first getRequestQueue call, not in onCreate.
     */
    public RequestQueue mRequestQueue;
    // progress dialog
    private ProgressDialogFragment progressDialog;
    /**
     * Stops the same dialog fragment from being shown twice when showProgress is called
     * repeatedly.
     */
    private boolean isProgressDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(this);
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The lookup must follow super.setContentView because the container exists only once the
        // layout is inflated.
        loadingExceptionLayout = (FrameLayout) findViewById(R.id.loading_exception_content_layout);
    }

    /**
     * 子类如果需要自定义异常界面，则可以重写此方法
     */
    protected void setLoadingExceptionLayout(View contentView) {
        if (loadingExceptionLayout != null) {
            // The previous placeholder is removed so that only one exception view shows at a time.
            loadingExceptionLayout.removeAllViews();
            loadingExceptionLayout.addView(contentView);
        }
    }


    /**
     * 通过加载异常类型来显示异常界面
     */
    protected void setLoadingExceptionLayout(int type, int fontResId) {
        KLog.v("setLoadingExceptionLayout : " + type);
        int resId = 0;
        // Type 1 picks the no-data layout and type 2 the no-network layout; any other value leaves
        // resId at 0 and nothing changes.
        if (LOADING_NO_DATA_ERROR == type) {
            resId = R.layout.layout_not_data;
        } else if (LOADING_NETWORK_ERROR == type) {
            resId = R.layout.layout_not_network;
        }
        if (resId > 0) {
            View contentLayout = View.inflate(this, resId, null);
            // fontResId replaces the tv_font text only when it is positive and the inflated layout
            // contains that view.
            if (fontResId > 0 && contentLayout.findViewById(R.id.tv_font) != null) {
                ((TextView) contentLayout.findViewById(R.id.tv_font)).setText(fontResId);

            }
            setLoadingExceptionLayout(contentLayout);
        }

    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public void cancelAllRequest(Object tag) {
        // Does nothing before any request has been made, since the queue has not been built yet.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }



    public void showProgress() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        // The dialog is reused and is shown only when it is not already marked as showing.
        if(!isProgressDialogShowing) {
            progressDialog.show(getSupportFragmentManager(),"loadingProgressDialog");
        }
        isProgressDialogShowing = true;
    }

    public void hideProgress() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // Cleared even when no dialog was ever created, so that a later showProgress will show it.
        isProgressDialogShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().popOneActivity(this);
        // Dismisses a dialog that is still open when the screen goes away.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
