/*
 * Holds one process-wide payment record (type, object id, state and way) in an eagerly created
 * singleton. set validates all four values and overwrites the record, and isPaySuccess compares a
 * query against it. The type must be vip, live or onDemand, the state must be -1, 0 or 1, and the
 * way must be one of the three PAY_WAY constants.
 */
package com.torrario.mamainst.store;

import com.torrario.mamainst.utils.Preference;

public class PayStoreInstance {
    public static final String PAY_WAY_WEXIN = "wexin";
    public static final String PAY_WAY_ALIPAY = "alipay";
    public static final String PAY_WAY_BANK = "bank";
    public static final int PAY_STATE_SUCCESS = 1;
    public static final int PAY_STATE_PAYING = 0;
    public static final int PAY_STATE_ERROR = -1;

    private static PayStoreInstance instance = new PayStoreInstance();

    private PayStoreInstance() {

    }

    public static PayStoreInstance getInstance() {
        return instance;
    }

    /**
     * Every check runs before any field is written, so a bad argument throws a RuntimeException
     * and leaves the previous record intact.
     */
    public void set(String type, long objectId, int payState, String payWay) {
        if (!checkType(type)) throw new RuntimeException("支付类型参数错误" + type);
        if (!checkPayState(payState)) throw new RuntimeException("支付状态参数错误" + payState);
        if (!checkPayWay(payWay)) throw new RuntimeException("支付方式参数错误" + payWay);

        this.type = type;
        this.objectId = objectId;
        this.payState = payState;
        this.payWay = payWay;
    }


    private String type;            //支付类型
    private long objectId;          //支付对象id
    private int payState;           //支付状态 正在支付 支付成功 支付失败
    private String payWay;          //支付方式  微信  支付宝  银联

    public boolean isVIPPay() {
        return "vip".equals(type);
    }

    /**
     * Returns true at once when Preference.isVIP() does, and otherwise an invalid type throws. For
     * vip only the stored state counts, while live and onDemand also need a matching id. With a
     * stored record of (live, 42, 1), the query (live, 42) gives true and (live, 7) gives false.
     */
    public boolean isPaySuccess(String type, long objectId) {
        if (Preference.isVIP()) return true;
        if (!checkType(type)) throw new RuntimeException("支付类型参数错误" + type);
        if ("vip".equals(type)) {
            return payState == 1;
        } else if ("onDemand".equals(type) || "live".equals(type)) {
            return payState == 1 && this.objectId == objectId;
        } else {
            return false;
        }
    }

    /**
     * Public so that callers can test a type before calling set or isPaySuccess, which both throw
     * on an invalid one.
     */
    public boolean checkType(String type) {
        return "vip".equals(type) || "live".equals(type) || "onDemand".equals(type);
    }

    private boolean checkPayState(int payState) {
        switch (payState) {
            case PAY_STATE_ERROR:
            case PAY_STATE_PAYING:
            case PAY_STATE_SUCCESS:
                return true;
            default:
                return false;

        }
    }

    private boolean checkPayWay(String payWay) {
        return PAY_WAY_WEXIN.equals(payWay) || PAY_WAY_ALIPAY.equals(payWay) || PAY_WAY_BANK.equals(payWay);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public int getPayState() {
        return payState;
    }

    /**
     * Validated in the same way as in set, so an out-of-range state throws and the field keeps its
     * old value.
     */
    public void setPayState(int payState) {
        if (!checkPayState(payState)) throw new RuntimeException("支付状态参数错误");
        this.payState = payState;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
