/*
 * Carries the seven parameters for starting a WeChat Pay request, all as strings with getters
 * only, the timestamp included.
 */
package com.torrario.mamainst.data;

/**
 * 微信支付参数
 */
public class WeixinParamterPo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a reserved word in Java, so the field is named packageName.
     */
    private String packageName;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        // Prints every field, sign included, as name='value' pairs in declaration order; a null
        // field prints as null.
        return "WeixinParamterPo{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", packageName='" + packageName + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
