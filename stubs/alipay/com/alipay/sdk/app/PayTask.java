package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask. The served SDK (com.alipay.sdk:alipaysdk-android) can't
 * be used here: under Robolectric its pay call reaches out to Alipay's hosts. This one reaches
 * nothing and always answers that the order was not paid, in the SDK's answer form
 * resultStatus={…};memo={…};result={…}.
 */
public class PayTask {
    /** The SDK's status for an order that was not paid. */
    private static final String UNPAID_STATUS = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the order described by orderInfo; here it never can.
     *
     * @param orderInfo   the signed order string from the app's server
     * @param showLoading whether the SDK shows its loading view
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + UNPAID_STATUS + "};memo={支付宝不可用，订单未支付};result={}";
    }
}
