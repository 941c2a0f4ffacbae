/*
 * Controller variant for on-demand video that adds a clarity selector text view. Tapping it
 * forwards to an optional listener, and its label can be set by string or resource.
 * onOrientationChanged shows it in landscape and hides it in portrait. A paid-pause flag blocks
 * show() entirely while it is set.
 */
package com.torrario.mamainst.ui.video.widget.medio.mediacontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.video.listener.OnOrientationChangedListener;

/**
 * 扩展点播媒体控制条：在标准的基础上增加了清晰度选择
 * 标清，标准，高清
 * 所有自定义组件，它的显示和隐藏在{@link BaseMediaController#show()}和
 * {@link BaseMediaController#hide()}里面
 */
public class VideoMediaController extends BaseMediaController implements IMediaController, OnOrientationChangedListener {

    private OnClaritySelectorListener onClaritySelectorListener;
    private TextView txtClaritySelector;
    private boolean isPauseAsNotPaid;


    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The clarity setters and onOrientationChanged dereference this field, so they must run
        // after onFinishInflate, and the layout must contain txt_video_selector.
        txtClaritySelector = (TextView) findViewById(R.id.txt_video_selector);
        txtClaritySelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (onClaritySelectorListener != null) {
                    onClaritySelectorListener.onClaritySelectorClick();
                }
            }
        });


    }

    public void setClaritySelectorText(String text) {
        txtClaritySelector.setText(text);

    }

    public void setClaritySelectorText(int resId) {
        txtClaritySelector.setText(resId);

    }

    public void setOnClaritySelectorListener(OnClaritySelectorListener listener) {
        onClaritySelectorListener = listener;
    }

    public VideoMediaController(Context context) {
        this(context, null);
    }


    private void initView(Context context) {
    }

    @Override
    protected View makeControllerView() {
        View mRoot;
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same media_controller layout as the base class, inflated without a parent.
        mRoot = inflate.inflate(R.layout.media_controller, null);
        return mRoot;
    }

    /**
     * 设置是否因未付费而暂停，为true时不显示控制条
     */
    public void setPauseAsNotPaid(boolean isPauseAsNotPaid) {
        // Only show() reads this flag; hide() still works while it is true.
        this.isPauseAsNotPaid = isPauseAsNotPaid;
    }


    @Override
    public void show() {
        // Returning before super.show() also skips the lock view and the visibility listener, so
        // nothing of the controller appears while this flag is true.
        if (isPauseAsNotPaid) {
            return;
        }
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }


    @Override
    public void onOrientationChanged(int nowOrientation) {
        // Values other than landscape or portrait leave the selector's visibility unchanged.
        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            txtClaritySelector.setVisibility(VISIBLE);
        } else if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            txtClaritySelector.setVisibility(GONE);
        }
    }


    /**
     * 清晰度选择点击回调监听
     */
    public interface OnClaritySelectorListener {
        void onClaritySelectorClick();
    }
}
