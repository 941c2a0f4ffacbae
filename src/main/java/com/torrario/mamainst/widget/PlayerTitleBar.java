/*
 * Builds a player title bar from title_watch_layout with a left image, two right images and a
 * centered title, each optionally overridden by PlayerTitleBar XML attributes. The three images
 * share this class's onClick, which maps them to LEFT_VIEW, RIGHT_VIEW_1 or RIGHT_VIEW_2 for one
 * OnTitleBarClickListener. Setters swap the right images and the title after inflation.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;

public class PlayerTitleBar extends RelativeLayout implements  View.OnClickListener{

    private ImageView rightImageView2;
    private ImageView rightImageView1;
    private ImageView leftImageView;

    private TextView centerTextView;//居中文字

    private OnTitleBarClickListener onTitleBarClickListener;

    private static final String TAG = "PlayerTitleBar";

    public static final int LEFT_VIEW = -1;//定义左侧图片
    public static final int CENTER_VIEW = 0;//定义中间文字
    public static final int RIGHT_VIEW_1 = 1;//定义右侧图片1
    public static final int RIGHT_VIEW_2 = 2;//定义右侧图片2

    /**
     * Receives -1, 1 or 2 from onClick. The title has no click listener, so 0 is never delivered.
     */
    public interface OnTitleBarClickListener {
        void onTitleBarClick(int position);//position 用于区分点击的哪一个
    }

    public PlayerTitleBar(Context context) {
        super(context);
    }

    /**
     * Drawables replace the layout's images only when the attribute is present, so the layout's
     * own images act as defaults.
     */
    public PlayerTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取自定义属性
        TypedArray tr = context.obtainStyledAttributes(attrs, R.styleable.PlayerTitleBar);

        Drawable mLeftDrawable = tr.getDrawable(R.styleable.PlayerTitleBar_playerLeftDrawable);//左侧图片
        Drawable rightBackgroundDrawable1 = tr.getDrawable(R.styleable.PlayerTitleBar_playerRightDrawable1);//右侧图标1
        Drawable rightBackgroundDrawable2 = tr.getDrawable(R.styleable.PlayerTitleBar_playerRightDrawable2);//右侧图标2

        String mCenterText = tr.getString(R.styleable.PlayerTitleBar_playerTitle);//居中文本

        //绑定自定义布局
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as root attaches the inflated children here, so rootView is the bar and its
        // children are found below it.
        View rootView = mInflater.inflate(R.layout.title_watch_layout, this);
        //获取控件
        leftImageView = (ImageView) rootView.findViewById(R.id.iv_back);
        rightImageView1 = (ImageView) rootView.findViewById(R.id.iv_share);
        rightImageView2 = (ImageView) rootView.findViewById(R.id.iv_star);
        centerTextView = (TextView) rootView.findViewById(R.id.tv_title);


        //左侧图片
        if (mLeftDrawable != null){
            leftImageView.setImageDrawable(mLeftDrawable);
        }

        //右侧图片1
        if (rightBackgroundDrawable1 != null){
            rightImageView1.setImageDrawable(rightBackgroundDrawable1);
        }

        //右侧图片2
        if (rightBackgroundDrawable2 != null){
            rightImageView2.setImageDrawable(rightBackgroundDrawable2);
        }

        //居中文本
        if(!TextUtils.isEmpty(mCenterText)){
            centerTextView.setText(mCenterText);
        }


        //添加监听
        leftImageView.setOnClickListener(this);

        rightImageView1.setOnClickListener(this);

        rightImageView2.setOnClickListener(this);

        // Every attribute has been read into locals by now, so recycling here loses nothing.
        tr.recycle();//释放资源
    }

    /**
     * Ids of 0 or less are ignored and the current image stays; for example,
     * setRightImageView2Src(0) changes nothing.
     */
    public void setRightImageView2Src(int id) {
        if (id > 0) {
            rightImageView2.setImageResource(id);
        }
    }

    public void setRightImageView1Src(int id){
        if (id > 0) {
            rightImageView1.setImageResource(id);
        }

    }

    //设置接口回调
    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClick) {
        // Read at click time, so this can be set after construction; without it clicks are
        // ignored.
        this.onTitleBarClickListener = onTitleBarClick;
    }

    /**
     * Empty or null text keeps the current title, so setTitle cannot clear it.
     */
    private void setCenterTextViewAttribute(String mCenterText) {
        if(centerTextView != null){
            if(TextUtils.isEmpty(mCenterText)){
            }else{
                centerTextView.setText(mCenterText);
            }
        }
    }

    public void setTitle(String title){
        setCenterTextViewAttribute(title);
    }

    @Override
    public void onClick(View v) {
        // Only the three image ids have cases; other ids fall through with no callback.
        switch (v.getId()){
            case R.id.iv_back:
                if (onTitleBarClickListener != null){
                    onTitleBarClickListener.onTitleBarClick(LEFT_VIEW);//返回值 -1
                }
                break;

            case R.id.iv_share://右侧图片1
                if (onTitleBarClickListener != null){
                    onTitleBarClickListener.onTitleBarClick(RIGHT_VIEW_1);//返回值 1
                }
                break;

            case R.id.iv_star:
                if (onTitleBarClickListener != null){
                    onTitleBarClickListener.onTitleBarClick(RIGHT_VIEW_2);//返回值 2
                }
                break;
            
        }

    }

}
