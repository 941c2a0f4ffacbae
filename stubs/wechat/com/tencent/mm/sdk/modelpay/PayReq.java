package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the old WeChat SDK's PayReq (not served by a registry): the payment request's
 * fields as the app fills them in. Sending it never pays (see IWXAPI).
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
