/*
 * Countdown that ends a pending SMS send when it runs out. onFinish sets timedOut first, so
 * SmsResultReceiver ignores any later broadcast, then empties the queue and reports MSG_TIMEOUT to
 * the observer. Ticks do nothing.
 */
package com.tencent.unipay.offline.sms;

import android.os.CountDownTimer;

import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;

final class SmsTimeoutTimer extends CountDownTimer {
    private TencentUnipaySendMessage sendMessage;

    public SmsTimeoutTimer(TencentUnipaySendMessage sendMessage, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.sendMessage = sendMessage;
    }

    @Override
    public final void onFinish() {
        sendMessage.timedOut = true;
        sendMessage.pendingTasks.clear();
        sendMessage.observer.onSendFail(TencentUnipayGlobalInfo.MSG_TIMEOUT, "短信发送超时");
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
