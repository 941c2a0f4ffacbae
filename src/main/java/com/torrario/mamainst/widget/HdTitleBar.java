/*
 * Builds a title bar by inflating widget_hd_action_bar into itself and applying HdTitleBar XML
 * attributes, including a center text color. Left and right views get text, a background drawable,
 * or are hidden. The center shows text, a background with the search layout shown, or a selector
 * variant. Child clicks go through onClick, which maps view ids to LEFT_VIEW, CENTER_VIEW or
 * RIGHT_VIEW for the single OnTitleBarClick. Public setters adjust left visibility, right text
 * color and the title after inflation.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;

/**
 * 功能：      自定义标题栏
 */

public class HdTitleBar extends RelativeLayout implements  View.OnClickListener{

    private TextView centerTextViewWithSelector;//居中文字, 右侧带选择图标

    private RelativeLayout centerRelatileLayout;//更改为输入框提示语, 用户点击是否有功能

    private TextView centerTextView;//居中文字

    private TextView leftTextView;
    private TextView rightTextView;

    private OnTitleBarClick onTitleBarClick;

    private EditText centerEditTextWithDel;//输入框提示语, 有清理功能

    private static final String TAG = "HdActionBar";

    public static final int LEFT_VIEW = -1;//定义左侧TextView
    public static final int CENTER_VIEW = 0;//定义中间TextView
    public static final int RIGHT_VIEW = 1;//定义右侧TextView

    /**
     * Receives -1, 0 or 1; the selector text and the search input report 0 like the plain center
     * text.
     */
    public interface OnTitleBarClick{
        void onTitleBarClick(int position);//position 用于区分点击的哪一个
    }

    public HdTitleBar(Context context) {
        super(context);
    }

    public HdTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取自定义属性
        TypedArray tr = context.obtainStyledAttributes(attrs, R.styleable.HdTitleBar);

        String mLeftText = tr.getString(R.styleable.HdTitleBar_leftText);//左侧文本
        Drawable mLeftDrawable = tr.getDrawable(R.styleable.HdTitleBar_leftDrawable);//左侧图标

        Drawable centerDrawableRight = tr.getDrawable(R.styleable.HdTitleBar_centerDrawableRight);//居中文本, 右侧有选择图标
        Drawable backgroundDrawable = tr.getDrawable(R.styleable.HdTitleBar_centerBackground);//中间背景图片

        String mRightText = tr.getString(R.styleable.HdTitleBar_rightText);//设置右侧文本
        Drawable mRightDrawable = tr.getDrawable(R.styleable.HdTitleBar_rightDrawable);//设置右侧的图标

        String mCenterText = tr.getString(R.styleable.HdTitleBar_centerText);//居中文本

        //绑定自定义布局
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as root attaches the inflated children here, so findViewById on rootView
        // searches this bar's children.
        View rootView = mInflater.inflate(R.layout.widget_hd_action_bar, this);
        //获取控件
        rightTextView = (TextView) rootView.findViewById(R.id.tv_action_bar_right);
        centerTextView = (TextView) rootView.findViewById(R.id.tv_action_bar_center);
        centerTextViewWithSelector = (TextView) rootView.findViewById(R.id.tv_action_bar_center_with_selector);
        leftTextView = (TextView) rootView.findViewById(R.id.tv_action_bar_left);

        centerRelatileLayout =(RelativeLayout) rootView.findViewById(R.id.re_search_text);
        centerEditTextWithDel =(EditText) rootView.findViewById(R.id.tv_search_text);

        //添加监听
        if(rightTextView != null){
            rightTextView.setOnClickListener(this);
        }

        if (centerRelatileLayout != null){
            centerRelatileLayout.setOnClickListener(this);
        }

        if (centerEditTextWithDel != null){
            centerEditTextWithDel.setOnClickListener(this);
        }

        if(leftTextView != null){
            leftTextView.setOnClickListener(this);
        }

        if (leftTextView != null){
            centerTextView.setOnClickListener(this);
        }

        //设置trextView属性
        setTextViewAttribute(leftTextView, mLeftText, mLeftDrawable);
        setTextViewAttribute(rightTextView, mRightText, mRightDrawable);
        setCenterTextViewAttribute(mCenterText);
        // When centerTextColor is unset, the view's current color is passed back, so the layout's
        // color is kept.
        centerTextView.setTextColor(tr.getColor(R.styleable.HdTitleBar_centerTextColor, centerTextView.getCurrentTextColor()));//居中文本颜色

        //中间背景图片加输入框
        if (backgroundDrawable != null){
            centerRelatileLayout.setVisibility(View.VISIBLE);
            centerTextView.setText("");
            centerTextView.setBackgroundDrawable(backgroundDrawable);
        }

        //中间文本右侧有选择图标
        if (centerDrawableRight != null){
            centerTextView.setVisibility(View.GONE);
            centerTextViewWithSelector.setVisibility(View.VISIBLE);
            centerTextViewWithSelector.setText(centerTextView.getText());
            centerTextViewWithSelector.setOnClickListener(this);
        }
        tr.recycle();//释放资源
    }

    //设置接口回调
    public void setOnTitleBarClick(OnTitleBarClick onTitleBarClick) {
        // Read at click time, so the listener can be set any time after construction.
        this.onTitleBarClick = onTitleBarClick;
    }

    /**
     * Empty or null text keeps the current center text; a title cannot be cleared through this or
     * setTitle.
     */
    private void setCenterTextViewAttribute(String mCenterText) {
        if(centerTextView != null){
            if(TextUtils.isEmpty(mCenterText)){
            }else{
                centerTextView.setText(mCenterText);
            }
        }
    }

    /**
     * Also undoes the GONE that setTextViewAttribute applies when the left view had neither text
     * nor drawable.
     */
    public void setLeftVisible(){
        leftTextView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE hides the left view but keeps its space in the layout, unlike the GONE used for an
     * empty left view.
     */
    public void setLeftInVisible(){
        leftTextView.setVisibility(View.INVISIBLE);
    }

    public void setRightTextViewColor(int color){
        rightTextView.setTextColor(color);
    }

    public void setTitle(String title){
        setCenterTextViewAttribute(title);
    }

    //textView的属性设置
    private void setTextViewAttribute(TextView textView, String text, Drawable drawable) {
        if(textView != null){
            if(TextUtils.isEmpty(text)){
                if(drawable != null){
                    // setBackground exists only from API 16; older releases fall back to
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        textView.setBackground(drawable);
                    }else{
                       textView.setBackgroundDrawable(drawable);
                    }
                }else{
                    textView.setVisibility(View.GONE);
                }
            }else{
                textView.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_action_bar_left:
                if (onTitleBarClick != null){
                    onTitleBarClick.onTitleBarClick(LEFT_VIEW);//返回值 -1
                }
                break;

            case R.id.tv_action_bar_center://中间文本框或者图片
            case R.id.tv_action_bar_center_with_selector://中间文本框和选择图标
                if (onTitleBarClick != null){
                    onTitleBarClick.onTitleBarClick(CENTER_VIEW);//返回值 0
                }
                break;

            case R.id.tv_action_bar_right:
                if (onTitleBarClick != null){
                    onTitleBarClick.onTitleBarClick(RIGHT_VIEW);//返回值 1
                }
                break;
            case R.id.tv_search_text:
                if (onTitleBarClick != null){
                    onTitleBarClick.onTitleBarClick(CENTER_VIEW);//返回值 0
                }
                break;
        }

    }

}
