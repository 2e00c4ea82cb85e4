// Stand-in for China Unicom's WO store UniPay SDK (com.unipay), which can't be had here. A payment
// answers on the given handler with arg1 1 paid or 3 cancelled (cancelled unless a test sets
// `pays`) and the order id as obj.
package com.unipay.unipay_sdk;

import android.app.Activity;
import android.os.Handler;

import com.unipay.beans.GameBaseBean;
import com.unipay.beans.PayValueBean;

public class UniPay {
    public enum payType { SMS }

    /** Only a test sets this, to have payments pay. */
    public static boolean pays = false;

    private static UniPay instance = null;

    public static UniPay getInstance() {
        if (instance == null) {
            instance = new UniPay();
        }
        return instance;
    }

    public void pay(Activity activity, GameBaseBean game, PayValueBean value, payType type, Handler handler) {
        handler.obtainMessage(0, pays ? 1 : 3, 0, value.orderId).sendToTarget();
    }
}
