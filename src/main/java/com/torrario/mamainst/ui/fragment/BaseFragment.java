/*
 * Gives subclassed fragments shared helpers. They route Volley requests through the hosting
 * BaseActivity's queue, swap a FrameLayout's content for a no-data or network-error layout, and
 * show or hide one progress dialog. The network helpers do nothing when the host is not a
 * BaseActivity or returns no queue. The progress dialog is created lazily, reused across calls,
 * and dismissed in onDestroy.
 */
package com.torrario.mamainst.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.BaseActivity;
import com.socks.library.KLog;

public class BaseFragment extends Fragment {

    /**
     * 无数据
     */
    public static final int LOADING_NO_DATA_ERROR = 1;
    /**
     * 网络异常
     */
    public static final int LOADING_NETWORK_ERROR = 2;

    private ProgressDialogFragment progressDialog;
    private boolean isProgressDialogShowing = false;

    /**
     * Returns null when the host is absent or not a BaseActivity; the request helpers below check
     * for this before use.
     */
    protected RequestQueue getRequestQueue() {
        BaseActivity baseActivity = getBaseActivity();
        return baseActivity != null ? baseActivity.getRequestQueue() : null;
    }

    /**
     * 设置异常和没有数据时显示的布局
     *
     * @param loadingExceptionLayout
     * @param contentView
     */
    protected void setLoadingExceptionLayout(FrameLayout loadingExceptionLayout, View contentView) {
        // A null container is ignored; otherwise earlier children are removed first, so repeated
        // calls replace the error view instead of stacking them.
        if (loadingExceptionLayout != null) {
            loadingExceptionLayout.removeAllViews();
            loadingExceptionLayout.addView(contentView);
        }
    }

    /**
     * 设置异常和没有数据时显示的布局
     *
     * @param loadingExceptionLayout
     * @param type                   pager中如果有列表，注意列表的一些样式需要被重置
     */
    protected void setLoadingExceptionLayout(FrameLayout loadingExceptionLayout, int type, int fontResId) {
        KLog.v("setLoadingExceptionLayout : " + type);
        // resId stays 0 for any type other than the two constants, so an unknown type leaves the
        // container unchanged.
        int resId = 0;
        if (LOADING_NO_DATA_ERROR == type) {
            resId = R.layout.layout_not_comment_data;
        } else if (LOADING_NETWORK_ERROR == type) {
            resId = R.layout.layout_not_network;
        }
        if (resId > 0) {
            View contentLayout = View.inflate(getContext(), resId, null);
            // A fontResId of 0 or less keeps the layout's own text, and the null check skips
            // layouts without tv_font. A custom message replaces tv_font and hides tv_font_2.
            if (fontResId > 0 && contentLayout.findViewById(R.id.tv_font) != null) {
                ((TextView) contentLayout.findViewById(R.id.tv_font)).setText(fontResId);
                ((TextView) contentLayout.findViewById(R.id.tv_font_2)).setVisibility(View.GONE);
            }
            setLoadingExceptionLayout(loadingExceptionLayout, contentLayout);
        }
    }

    /**
     * 设置异常和没有数据时显示的布局
     *
     * @param loadingExceptionLayout
     * @param type                   pager中如果有列表，注意列表的一些样式需要被重置
     */
    protected void setLoadingExceptionTwoLayout(FrameLayout loadingExceptionLayout, int type, int fontResId) {
        KLog.v("setLoadingExceptionLayout : " + type);
        int resId = 0;
        if (LOADING_NO_DATA_ERROR == type) {
            resId = R.layout.layout_not_comment_data;
        } else if (LOADING_NETWORK_ERROR == type) {
            resId = R.layout.layout_not_network;
        }
        if (resId > 0) {
            View contentLayout = View.inflate(getContext(), resId, null);
            // Unlike setLoadingExceptionLayout, this leaves tv_font_2 visible, so both text lines
            // show.
            if (fontResId > 0 && contentLayout.findViewById(R.id.tv_font) != null) {
                ((TextView) contentLayout.findViewById(R.id.tv_font)).setText(fontResId);
            }
            setLoadingExceptionLayout(loadingExceptionLayout, contentLayout);
        }
    }

    protected BaseActivity getBaseActivity() {
        // instanceof is false for null, so a fragment without an activity also gets null.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    protected void addRequest(Request request) {
        // A null request or missing queue drops the request without any error.
        if (request != null && getRequestQueue() != null) {
            getRequestQueue().add(request);
        }
    }

    protected void cancelAllRequest(Object object) {
        if (getRequestQueue() != null) {
            // Volley's cancelAll cancels queued requests whose tag equals the given object.
            getRequestQueue().cancelAll(object);
        }
    }

    public void showProgress() {
        // The flag keeps a second show call from adding the already-shown dialog again under the
        // same tag.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        if (!isProgressDialogShowing)
            progressDialog.show(getChildFragmentManager(), "loadingProgressDialog");
        isProgressDialogShowing = true;
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The flag is reset even when no dialog was ever created, so the next showProgress call
        // shows it.
        isProgressDialogShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the fragment.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
