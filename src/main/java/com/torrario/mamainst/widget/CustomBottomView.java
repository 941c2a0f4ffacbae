/*
 * Provides a tab item with an icon and label that switch between a selected and a normal drawable
 * and text colour. XML attributes supply both drawables, both colours, the label and the initial
 * selected flag. The view keeps its own selected flag, reported by isSelected, apart from View's
 * selection state. changeColorSelected and changeColorNormal redraw only when that flag actually
 * changes; only the attribute constructor inflates the children.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;

public class CustomBottomView extends RelativeLayout {

    private TextView mTextView;
    private ImageView mImageView;

    private Drawable mSelectedDrawable;
    private Drawable mNormalDrawable;

    private int mSelectedColor;
    private int mNormalColor;

    /**
     * Separate from View's built-in selected state; the isSelected override returns this flag
     * instead.
     */
    private boolean mIsSelected = false;


    public CustomBottomView(Context context) {
        super(context);
    }

    public CustomBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomBottomView);
        mSelectedDrawable = ta.getDrawable(R.styleable.CustomBottomView_bottomSelectedDrawable);
        mNormalDrawable = ta.getDrawable(R.styleable.CustomBottomView_bottomNormalDrawable);

        String text = ta.getString(R.styleable.CustomBottomView_bottomText);
        // A missing colour defaults to 0, a fully transparent colour int.
        mSelectedColor = ta.getColor(R.styleable.CustomBottomView_bottomSelectedColor, 0);
        mNormalColor = ta.getColor(R.styleable.CustomBottomView_bottomNormalColor, 0);

        mTextView.setText(text);
        mIsSelected = ta.getBoolean(R.styleable.CustomBottomView_bottomSelected, false);

        // The initial look follows the flag read from XML.
        setChildViewBackgroundColor(mIsSelected);

        ta.recycle();
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    private void initView(Context context) {
        inflate(context, R.layout.custom_bottom_view, this);
        mTextView = (TextView) findViewById(R.id.textView);
        mImageView = (ImageView) findViewById(R.id.imageView);
    }

    /**
     * The parameter shadows the field; the value passed in decides which drawable and colour are
     * applied.
     */
    private void setChildViewBackgroundColor(boolean mIsSelected) {
        if(mIsSelected) {
            mTextView.setTextColor(mSelectedColor);
            mImageView.setImageDrawable(mSelectedDrawable);
        }else {
            mTextView.setTextColor(mNormalColor);
            mImageView.setImageDrawable(mNormalDrawable);
        }
    }

    public void changeColorSelected() {
        // Does nothing when already selected, so callers can repeat it without extra redraws.
        if(!mIsSelected) {
            mIsSelected = true;
            setChildViewBackgroundColor(mIsSelected);
        }
    }
    public void changeColorNormal() {
        if(mIsSelected) {
            mIsSelected = false;
            setChildViewBackgroundColor(mIsSelected);
        }
    }
}
