/*
 * One order in the user's list: order number, title, amount, paid flag, image and order time in
 * milliseconds. It has getters only, so values arrive by writing the fields directly.
 */
package com.torrario.mamainst.data;

/**
 * 订单
 */
public class OrderPo {
    private long orderId;//订单号
    private String title;//标题
    private double price;//金额
    private boolean isPay;//是否已支付
    private String imgUrl;//图片
    private long pubTime;//下单时间（毫秒）

    public long getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public boolean isPay() {
        return isPay;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getPubTime() {
        return pubTime;
    }
}
