// Stand-in for China Telecom's Egame SMS pay SDK (cn.egame.terminal.smspay), which can't be had
// here. A payment answers cancelled unless a test sets `pays`, then its pay window closes.
package cn.egame.terminal.smspay;

import android.app.Activity;

public class EgamePay {
    /** Only a test sets this, to have payments pay. */
    public static boolean pays = false;

    public static void pay(Activity activity, String alias, EgamePayListener listener) {
        if (pays) {
            listener.paySuccess(alias);
        } else {
            listener.payCancel(alias);
        }
        listener.payWindowClose();
    }
}
