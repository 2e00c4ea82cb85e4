/*
 * Sends queued text messages one at a time through SmsManager and watches for their outcome. The
 * constructor, reached through getInstance, registers a receiver for a package-local broadcast
 * action. Each send attaches a PendingIntent for that action and starts a countdown timer of
 * TIMEOUT milliseconds that ticks every second. addSMSTask queues work, and SendSMS sends the head
 * of the queue without removing it. The receiver and timer are given this instance, and marks,
 * timedOut and observer are left package-visible. destroy undoes the registration and drops the
 * singleton.
 */
package com.tencent.unipay.offline.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayLog;

import java.util.ArrayList;
import java.util.HashMap;

public class TencentUnipaySendMessage {
    private static TencentUnipaySendMessage instance = null;
    /**
     * Built by the field initializer, so it exists before the constructor registers it.
     */
    private BroadcastReceiver resultReceiver = new SmsResultReceiver(this);
    SmsTimeoutTimer timeoutTimer;
    ITencentUnipaySMSObserver observer = null;
    /**
     * Milliseconds, 30000 = 30 s. It is read when each timer is created, so a change applies from
     * the next send.
     */
    public int TIMEOUT = 30000;
    boolean timedOut = false;
    /**
     * Keyed by a task's mark; SendSMS puts 1 for each task it sends.
     */
    HashMap<String, Integer> marks = null;
    ArrayList<SMSTask> pendingTasks = null;

    public static class SMSTask {

        String number;
        String text;
        String mark;

        protected SMSTask()
        {
            this.number = null;

            this.text = null;

            this.mark = null;
        }
    }

    private TencentUnipaySendMessage()
    {
        this.marks = new HashMap<>();

        this.pendingTasks = new ArrayList<>();

        IntentFilter filter = new IntentFilter("com.tencent.unipay.offline.smssendrecover");

        // API 33 added the export flag. RECEIVER_NOT_EXPORTED delivers only broadcasts from this
        // app.
        if (Build.VERSION.SDK_INT >= 33) {
            // TencentUnipayAPI.fromActivity must be set before the first getInstance, or this
            // throws NullPointerException.
            TencentUnipayAPI.fromActivity.registerReceiver(this.resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            TencentUnipayAPI.fromActivity.registerReceiver(this.resultReceiver, filter);
        }
    }

    public static TencentUnipaySendMessage getInstance()
    {
        if (instance == null)
            instance = new TencentUnipaySendMessage();
        return instance;
    }

    public void SendSMS()
    {
        // An empty queue returns at once with no observer callback.
        if (this.pendingTasks.size() > 0)
        {
            SMSTask task = this.pendingTasks.get(0);
            String number = task.number;
            String text = task.text;
            // The mark is recorded before sending, so it stays set even when the send throws.
            this.marks.put(task.mark, 1);
            try
            {
                Intent intent = new Intent("com.tencent.unipay.offline.smssendrecover");
                // Naming this app's package makes the broadcast explicit, so the non-exported
                // receiver can get it.
                intent.setPackage(TencentUnipayAPI.fromActivity.getPackageName());
                PendingIntent pi = PendingIntent.getBroadcast(TencentUnipayAPI.fromActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                // Only a sent-status intent is given; the null delivery intent means no delivery
                // report is asked for.
                SmsManager.getDefault().sendTextMessage(number, null, text, pi, null);
                TencentUnipayLog.i("TencentUnipay", "call the sms send fun number = " + number + "text=" + text + "mark=");
                // A new timer is created for each send; the 1000L argument is its tick interval in
                // milliseconds.
                this.timeoutTimer = new SmsTimeoutTimer(this, TIMEOUT, 1000L);
                // timedOut is reset before the timer starts, so this send's result is not mixed
                // up with an earlier one.
                this.timedOut = false;
                this.timeoutTimer.start();
            } catch (final Exception ex) {
                // No timer starts: the queue is dropped and the observer is told of the failure
                // (3) once the caller's own dialog messages are handled.
                TencentUnipayLog.i("TencentUnipay", "send number = " + number + "content=" + text + "error, uses permission SEND_SMS", ex);
                this.pendingTasks.clear();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // observer must be registered before SendSMS fails, or this throws
                        // NullPointerException on the main thread.
                        observer.onSendFail(TencentUnipayGlobalInfo.MSG_FAILED, "发送短信失败 " + ex);
                    }
                });
                return;
            }
        }
    }

    public void addSMSTask(SMSTask smsTask)
    {
        // No duplicate check; the same task added twice is queued twice.
        this.pendingTasks.add(smsTask);
    }

    /**
     * Clears queued tasks, unregisters the receiver and drops the instance, so the next
     * getInstance registers a new receiver. The unregister error from a second call is swallowed.
     */
    public void destroy()
    {
        instance = null;
        if (this.pendingTasks.size() > 0) {
            this.pendingTasks.clear();
        }
        try {
            if (null != resultReceiver) {
                TencentUnipayAPI.fromActivity.unregisterReceiver(resultReceiver);
            }
        } catch (Exception ex) {
        }
    }

    public void registerObserver(ITencentUnipaySMSObserver observer)
    {
        // Only one observer is kept; a later call replaces the earlier one.
        this.observer = observer;
    }
}
