/*
 * Callbacks for a buy button: buy this course, or open VIP to watch it.
 */
package com.torrario.mamainst.ui.listener;

public interface OnBuyButtonClickListener {
    //购买当前课程
    void onCourseBuy();

    //开通VIP观看课程
    void OnVipBuy();
}
