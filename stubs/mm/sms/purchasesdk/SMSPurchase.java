// Stand-in for China Mobile MM's SMS purchase SDK (mm.sms.purchasesdk), which can't be had here.
// It checks its app info, answers each order with `answer` (cancelled unless a test sets it) and
// names its codes through getReason. The payment SDK reaches it only by reflection.
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class SMSPurchase {
    public static final int INIT_OK = 100;
    public static final int APP_INFO_INVALID = 1011;
    public static final int ORDER_OK = 1001;
    public static final int ORDER_CANCELLED = 1214;

    /** The code every order gets; only a test sets ORDER_OK (or another code). */
    public static int answer = ORDER_CANCELLED;

    private String appId = "";
    private String appKey = "";
    private int orders = 0;

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId == null ? "" : appId;
        this.appKey = appKey == null ? "" : appKey;
    }

    public void smsInit(Context context, OnSMSPurchaseListener listener) {
        listener.onInitFinish(appId.length() > 0 && appKey.length() > 0 ? INIT_OK : APP_INFO_INVALID);
    }

    /** A paid order's result holds its "Paycode" and "TradeID". */
    public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener, String userData) {
        HashMap result = null;
        if (answer == ORDER_OK) {
            result = new HashMap();
            result.put("Paycode", payCode);
            result.put("TradeID", appId + "-" + System.currentTimeMillis() + "-" + (++orders));
        }
        listener.onBillingFinish(answer, result);
    }

    public String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "初始化成功";
            case APP_INFO_INVALID:
                return "应用信息无效";
            case ORDER_OK:
                return "订购成功";
            case ORDER_CANCELLED:
                return "订购取消";
            default:
                return "订购失败(" + code + ")";
        }
    }
}
