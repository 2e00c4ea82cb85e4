/*
 * Turns payment outcomes on payHandler into app callbacks: an arg1 of 1, 2 or 3 reports success,
 * failure or cancel, logs a matching data report and cancels the confirm dialog, while other
 * values are only logged.
 */
package com.tencent.unipay.offline.sms;

import android.os.Handler;
import android.os.Message;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayLog;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

final class UnicomResultHandler extends Handler {
    private TencentUnipayUnicomGameBase base;

    UnicomResultHandler(TencentUnipayUnicomGameBase base) {
        super();
        this.base = base;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages from UnicomSmsObserver carry arg1 1 with an empty string on success, or arg1 2
        // with the failure text, so they land in the first two cases.
        TencentUnipayLog.i("沃商店  mHandler", "msg.arg1:" + msg.arg1 + ";msg.arg2:" + msg.arg2 + ";msg.obj:" + msg.obj.toString());
        switch (msg.arg1) {
            case 1:
                TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
                TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_SUCCESS, "msg.arg2:" + msg.arg2 + ";msg.obj:" + msg.obj.toString());
                // Cancelling base.dialog closes the first confirm dialog, which stays open with
                // hidden buttons while the payment runs.
                base.dialog.cancel();
                break;
            case 2:
                TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_FAIL, "msg.arg2:" + msg.arg2 + ";msg.obj:" + msg.obj.toString());
                // Inside this case arg1 is always 2, so the failure report's payload is the string
                // "2".
                TencentUnipayTools.setDataReport("sdk.sms.sendfail", String.valueOf(msg.arg1));
                base.dialog.cancel();
                break;
            case 3:
                TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_CANCEL, "msg.arg2:" + msg.arg2 + ";msg.obj:" + msg.obj.toString());
                TencentUnipayTools.setDataReport("sdk.sms.sendcancel", null);
                base.dialog.cancel();
                break;
            default:
                break;
        }
    }
}
