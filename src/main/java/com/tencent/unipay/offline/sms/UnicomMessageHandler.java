/*
 * Updates the Unicom confirm dialog's message text from uiHandler messages: MSG_SEND switches it
 * to a paying notice, and every other code leaves it alone.
 */
package com.tencent.unipay.offline.sms;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tencent.unipay.offline.common.TencentUnipayCommMethod;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;

final class UnicomMessageHandler extends Handler {
    private TencentUnipayUnicomGameBase base;

    UnicomMessageHandler(TencentUnipayUnicomGameBase base) {
        super();
        this.base = base;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The view is looked up through base.dialogBuilder on every message, so showConfirmDialog
        // must have set the builder before any message arrives.
        TextView mTextView = (TextView) base.dialogBuilder.getView().findViewById(TencentUnipayCommMethod.getId("unipay_id_DialogMessage"));
        // messages arrive via sendEmptyMessage, so the code is in what
        switch (msg.what) {
            case TencentUnipayGlobalInfo.MSG_SEND:
                mTextView.setText("正在支付中，请稍候...");
                break;

            default:
                break;
        }
    }
}
