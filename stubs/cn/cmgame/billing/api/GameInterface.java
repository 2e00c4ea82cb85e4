// Stand-in for China Mobile's HE game billing SDK (cn.cmgame.billing.api), which can't be had here.
// Billing answers cancelled (3), or failed (2) before initializeApp, unless a test sets `pays`; then
// 1. The payment SDK reaches it only by reflection.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 2;
    public static final int PAY_CANCELLED = 3;

    /** Only a test sets this, to have billing pay. */
    public static boolean pays = false;

    private static boolean initialized = false;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }

    public static void initializeApp(Activity activity) {
        initialized = true;
    }

    public static void initializeApp(Activity activity, String gameName, String company, String servicePhone) {
        initialized = true;
    }

    public static void doBilling(Context context, boolean useSdkUI, boolean repeated, String billingIndex, String cpParam,
            IPayCallback callback) {
        bill(billingIndex, callback);
    }

    public static void doBilling(Context context, boolean useSdkUI, int billingType, String billingIndex, String cpParam,
            IPayCallback callback) {
        bill(billingIndex, callback);
    }

    private static void bill(String billingIndex, IPayCallback callback) {
        if (!initialized) {
            callback.onResult(PAY_FAILED, billingIndex, "未初始化");
        } else if (pays) {
            callback.onResult(PAY_SUCCESS, billingIndex, "支付成功");
        } else {
            callback.onResult(PAY_CANCELLED, billingIndex, "支付取消");
        }
    }
}
