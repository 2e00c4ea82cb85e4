// Stand-in for China Unicom's WO store UniPay SDK (com.unipay), which can't be had here: one order.
package com.unipay.beans;

public class PayValueBean {
    public final String payCode;
    public final String goodsId;
    public final String money;
    public final String orderId;

    public PayValueBean(String payCode, String goodsId, String money, String orderId) {
        this.payCode = payCode;
        this.goodsId = goodsId;
        this.money = money;
        this.orderId = orderId;
    }
}
