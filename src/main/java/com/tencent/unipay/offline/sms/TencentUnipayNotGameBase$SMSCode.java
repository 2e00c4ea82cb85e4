package com.tencent.unipay.offline.sms;

/**
 * Holds order text, number and amount for each of the two carriers, plus the billing point amount.
 */
public class TencentUnipayNotGameBase$SMSCode {
    protected String MobileOrder;
    protected String MobileNum;
    protected int MobileMoney;
    protected String UnicomOrder;
    protected String UnicomNum;
    protected int UnicomMoney;
    protected int BillingPointMoney;

    public TencentUnipayNotGameBase$SMSCode()
    {
        // Strings start null and amounts start at 0 until a caller fills them.
        this.MobileOrder = null;
        this.MobileNum = null;
        this.MobileMoney = 0;

        this.UnicomOrder = null;
        this.UnicomNum = null;
        this.UnicomMoney = 0;

        this.BillingPointMoney = 0;
    }
}
