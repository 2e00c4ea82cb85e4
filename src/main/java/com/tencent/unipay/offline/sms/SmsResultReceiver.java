/*
 * Reacts to the sent-status broadcast for the SMS queue held by TencentUnipaySendMessage and first
 * stops its timeout timer. Success pops the head task, notifies the observer only when that task's
 * mark is flagged 1, and sends the next one. The five listed radio errors notify failure, empty
 * the queue and report failure to the app. Any other code just skips to the next task.
 */
package com.tencent.unipay.offline.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayLog;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

/**
 * Handles the sent-status broadcast for the head of pendingTasks. Once the timeout has set
 * timedOut, every later result is ignored.
 */
final class SmsResultReceiver extends BroadcastReceiver {
    private TencentUnipaySendMessage sendMessage;

    SmsResultReceiver(TencentUnipaySendMessage sendmessage) {
        sendMessage = sendmessage;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getResultCode gives the result code carried by this broadcast, compared below with
        // Activity.RESULT_OK and the SmsManager error constants.
        int code = getResultCode();
        // The timer is cancelled on every broadcast, before the timedOut check, so any result
        // stops the countdown; cancelling one that has already finished has no effect.
        sendMessage.timeoutTimer.cancel();
        TencentUnipayLog.i("TencentUnipay", "onReceive code = " + code);
        if (!sendMessage.timedOut) {
            switch (code) {
                case Activity.RESULT_OK: // on success, notify the observer and move on to the next task
                    if (sendMessage.pendingTasks.size() > 0) {
                        TencentUnipaySendMessage.SMSTask successTask = sendMessage.pendingTasks.get(0);
                        Integer status = sendMessage.marks.get(successTask.mark);
                        // Only a mark flagged 1 in marks triggers onSendSucc, and the mark is then
                        // removed; a head task with no flag or another value is dropped silently
                        // below.
                        if (status != null && status == 1) {
                            TencentUnipayLog.i("TencentUnipay", "TencentUnipaycallBack ");

                            sendMessage.observer.onSendSucc();
                            TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
                            sendMessage.marks.remove(successTask.mark);
                        }
                        // Removing the head before calling SendSMS lets that call start on the
                        // following task, if there is one.
                        sendMessage.pendingTasks.remove(0);
                        sendMessage.SendSMS();
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
                    // All five error codes share this branch: the observer gets MSG_FAILED with
                    // text built from the head's mark, the code and the intent data, and the whole
                    // queue is cleared so no later task is sent.
                    if (sendMessage.pendingTasks.size() > 0) {
                        TencentUnipaySendMessage.SMSTask task = sendMessage.pendingTasks.get(0);
                        TencentUnipayLog.i("TencentUnipay", "发送短信失败 mark= " + task.mark + "code = "
                                        + code + "error code = " + intent.getDataString(), null);
                        String msg = "发送短信失败 mark= " + task.mark + "code = " + code + "error code = " +
                                intent.getDataString();
                        sendMessage.observer.onSendFail(TencentUnipayGlobalInfo.MSG_FAILED, msg);
                        sendMessage.pendingTasks.clear();
                    }
                    // These two calls run even when the queue was already empty, so every listed
                    // error reaches the app callback as RESULTCODE_FAIL with the intent data
                    // string.
                    TencentUnipayTools.setDataReport("sdk.sms.sendfail", intent.getDataString());
                    TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_FAIL, intent.getDataString());
                    break;

                default:
                    // Any other code, such as Activity.RESULT_CANCELED, drops only the head task
                    // and moves on without telling the observer or the app callback.
                    if (sendMessage.pendingTasks.size() > 0) {
                        TencentUnipaySendMessage.SMSTask task = sendMessage.pendingTasks.get(0);
                        TencentUnipayLog.i("TencentUnipay", "sms send error unknow error mark= " + task.mark
                                        + "code = " + code + "error code = " + intent.getDataString(), null);
                        TencentUnipayLog.i("TencentUnipay", "SMSReceiver get code = " + code, null);
                        sendMessage.pendingTasks.remove(0);
                        sendMessage.SendSMS();//send next message
                    }
            }
        }
    }
}
