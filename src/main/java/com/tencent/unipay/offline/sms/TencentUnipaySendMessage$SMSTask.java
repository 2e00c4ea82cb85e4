package com.tencent.unipay.offline.sms;

/**
 * One queued SMS: destination number, message text and a mark used as the key in the sender's
 * marks map.
 */
public class TencentUnipaySendMessage$SMSTask {

    String number;
    String text;
    String mark;

    protected TencentUnipaySendMessage$SMSTask()
    {
        this.number = null;

        this.text = null;

        this.mark = null;
    }
}
