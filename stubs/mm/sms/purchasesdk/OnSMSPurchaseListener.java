// Stand-in for China Mobile MM's SMS purchase SDK (mm.sms.purchasesdk), which can't be had here:
// the listener its init and orders answer.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap result);
}
