/*
 * Shows a course's price with buy and VIP buttons, and receives the course through the
 * OnCoursePlayListener callback onCourseLoad. The price is written by initData, which runs both
 * after the activity is created and on each onCourseLoad. It acts only once a course is set and
 * the fragment is attached, so the price appears whichever of those comes first. Button clicks are
 * forwarded to the OnBuyButtonClickListener registered through setBuyButtonClickListener.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.listener.OnBuyButtonClickListener;
import com.torrario.mamainst.utils.CourseUtils;
import com.socks.library.KLog;

public class CoursePayFragment extends BaseFragment implements View.OnClickListener,CoursePlayActivity.OnCoursePlayListener{
    private static final String TAG = "CoursePayFragment";
    private TextView tvPortraitPay;
    private TextView tvPortraitPrice;
    private TextView tvOpenVip;
    /**
     * Set by onCourseLoad; while it is null the price view is left untouched.
     */
    private CoursePo mCoursePo;
    private OnBuyButtonClickListener mOnBuyButtonClickListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        KLog.v(TAG, "call onCreateView");
        View groupView = inflater.inflate(R.layout.fragment_course_pay, null);
        initView(groupView);
        return groupView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView(View groupView){
        tvPortraitPay = (TextView) groupView.findViewById(R.id.portrait_tv_pay);
        tvPortraitPrice = (TextView) groupView.findViewById(R.id.portrait_tv_price);
        tvOpenVip = (TextView) groupView.findViewById(R.id.tv_open_vip);
        tvPortraitPay.setOnClickListener(this);
        tvOpenVip.setOnClickListener(this);
    }

    private void initData(){
        // Both conditions are needed: the price comes from the course, and getResources requires
        // the fragment to be attached.
        if (mCoursePo != null&&isAdded()){
            String rmbString = getResources().getString(R.string.rmb_price_text);
            String price = String.format(rmbString, CourseUtils.getDoubleString(mCoursePo.getPrice()));
            tvPortraitPrice.setText(price);
        }
    }

    /**
     * Stores the course and refreshes the price; a later call replaces the shown price.
     */
    @Override
    public void onCourseLoad(CoursePo coursePo) {
        this.mCoursePo = coursePo;
        initData();
    }

    /**
     * Network errors leave the view unchanged.
     */
    @Override
    public void onNetworkError() {

    }

    public void setBuyButtonClickListener(OnBuyButtonClickListener listener){
        this.mOnBuyButtonClickListener = listener;
    }

    /**
     * Clicks are dropped while no listener has been registered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.portrait_tv_pay:
                if (mOnBuyButtonClickListener !=null){
                    mOnBuyButtonClickListener.onCourseBuy();
                }
                break;
            case R.id.tv_open_vip:
                if (mOnBuyButtonClickListener !=null){
                    mOnBuyButtonClickListener.OnVipBuy();
                }
                break;
            default:
                break;
        }
    }

}
