/*
 * Provides a bottom bar with a comment box, a send button and an optional rating area whose picked
 * value is mirrored into a text view. Construction inflates the layout, applies the hint, the
 * button text and rating visibility from XML attributes, then registers a global layout listener
 * that watches the soft keyboard. Tapping the edit box focuses it and forces the keyboard open.
 * Tapping send passes the typed text and the rating text, parsed as a double, to the send
 * listener, then clears the box and hides the keyboard. When the keyboard is seen as hidden, the
 * rating area collapses and the box loses focus.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;

import io.techery.properratingbar.ProperRatingBar;
import io.techery.properratingbar.RatingListener;

public class BottomRatingCommentLayout extends RelativeLayout implements View.OnClickListener{

    public static final String TAG = "BottomRatingCommentLayout";
    private Button mSendButton;
    private EditText mContentEdit;
    // 评分控件
    private ProperRatingBar mRatingBar;
    // 主要是显示 评分的值
    private TextView mTvRating;

    private InputMethodManager mInputMethodManager;
    private OnSendButtonClickListener mOnSendButtonClickListener;
    // 是否要显示评分
    private boolean isShowRating;

    // 评分区域
    private View mRatingLayout;

    public BottomRatingCommentLayout(Context context) {
        this(context, null);
    }

    /**
     * initView must run first: setOnSoftKeyboardChangeListener reads mContentEdit's view tree
     * observer, and mContentEdit is only assigned during inflation in initView.
     */
    public BottomRatingCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        setOnSoftKeyboardChangeListener();
    }

    private void initView(Context context, AttributeSet attrs) {
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inflate(context, R.layout.widget_bottom_rating_comment_layout, this);

        mSendButton = (Button) findViewById(R.id.btn_send);
        mContentEdit = (EditText) findViewById(R.id.edit_text);
        mRatingBar = ((ProperRatingBar)findViewById(R.id.properRatingBar));
        mTvRating = ((TextView) findViewById(R.id.txt_rating));
        mRatingLayout = findViewById(R.id.rating_layout);

        mSendButton.setOnClickListener(this);
        mContentEdit.setOnClickListener(this);
        mRatingBar.setListener(new RatingListener() {
            @Override
            public void onRatePicked(ProperRatingBar ratingBar) {
                // The rating is kept only as text, and onClick parses it back to a double when
                // sending, so this text view is the single source of the sent rating.
                mTvRating.setText(ratingBar.getRating() + "");
            }
        });

        // With null attrs from the one-argument constructor, every lookup returns its default: no
        // hint, no button text, and showRating true.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomRatingCommentLayout);
        String editTextHint = ta.getString(R.styleable.BottomRatingCommentLayout_commentHint);
        String rightButtonText = ta.getString(R.styleable.BottomRatingCommentLayout_sendButtonText);
        isShowRating = ta.getBoolean(R.styleable.BottomRatingCommentLayout_showRating, true);

        // Missing or empty attribute strings leave the inflated layout's own hint and button text
        // in place.
        if(!TextUtils.isEmpty(editTextHint)) {
            mContentEdit.setHint(editTextHint);
        }
        if(!TextUtils.isEmpty(rightButtonText)) {
            mSendButton.setText(rightButtonText);
        }
        if(!isShowRating) {
            mRatingLayout.setVisibility(GONE);
        }

        // Recycled only after every attribute value has been read, since the TypedArray must not
        // be used afterward.
        ta.recycle();
    }

    public void setOnSendButtonClickListener(OnSendButtonClickListener onSendButtonClickListener) {
        mOnSendButtonClickListener = onSendButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Empty text does nothing at all: no callback, no clearing, and the keyboard stays
                // as it is.
                String content = mContentEdit.getText().toString();
                if(!TextUtils.isEmpty(content)) {
                    if(mOnSendButtonClickListener != null) {
                        String rating = mTvRating.getText().toString();
                        // The rating sent is whatever the text view shows: the last picked value,
                        // or the layout's initial text if none was picked.
                        mOnSendButtonClickListener.onSendButtonClick(content, Double.parseDouble(rating));
                    }
                    // Clearing and hiding happen even when no listener is set.
                    mContentEdit.setText("");
                    hideSoftInput(mInputMethodManager, mContentEdit);
                }
                break;
            case R.id.edit_text:
                // Focus is requested before the keyboard is shown because the input method
                // attaches to the focused view.
                requestContentEditFocus();
                showSoftInput(mInputMethodManager, mContentEdit);
                break;
            default:
                break;
        }
    }

    private void requestContentEditFocus() {
        // Makes the box focusable first, so requestFocus can succeed even if the layout made it
        // non-focusable.
        mContentEdit.setFocusable(true);
        mContentEdit.setFocusableInTouchMode(true);
        mContentEdit.requestFocus();
    }

    private void clearContentFocus() {
        mContentEdit.clearFocus();
    }

    private void showSoftInput(InputMethodManager mInputMethodManager, View view) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftInput(InputMethodManager mInputMethodManager, View view) {
        // Hides by window token with flags 0, so it closes the keyboard for the whole window,
        // whichever view holds focus.
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setOnSoftKeyboardChangeListener() {
        // Fires on every global layout pass, including resizes caused by the keyboard, so the
        // check below runs often.
        mContentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isShow = isKeyboardShown(mContentEdit.getRootView());
                mOnSoftKeyboardListener.onSoftKeyboardChange(isShow);
            }
        });
    }

    /**
     * Treats a gap of over 100dp between the root view's bottom and the visible frame's bottom as
     * an open keyboard. Example at density 3: the threshold is 300px; root bottom 1920 with
     * visible bottom 1100 gives 820, so shown; a 144px navigation bar gap stays below it.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Keyboard shown: the rating area follows isShowRating. Keyboard hidden: the area always
     * collapses and focus is cleared, so the next tap on the box goes through onClick to refocus.
     */
    OnSoftKeyboardListener mOnSoftKeyboardListener = new OnSoftKeyboardListener() {
        @Override
        public void onSoftKeyboardChange(boolean isShow) {
            if(isShow) {
                if(isShowRating) {
                    mRatingLayout.setVisibility(VISIBLE);
                }else {
                    mRatingLayout.setVisibility(GONE);
                }
            }else {
                mRatingLayout.setVisibility(GONE);
                clearContentFocus();
            }
        }
    };

    public interface OnSoftKeyboardListener {
        /**
         * softkeyboard Change
         * @param isShow 键盘是否显示 true 显示
         */
        void onSoftKeyboardChange(boolean isShow);
    }

    /**
     * Called only with non-empty content; rating is the parsed rating text.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(String content, double rating);
    }
}
