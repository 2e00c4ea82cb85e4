/*
 * Send button for the non-game-base SMS dialog: it logs a send event, starts the SMS for its fee
 * point, hides both dialog buttons and tells the shared static handler that sending has begun.
 */
package com.tencent.unipay.offline.sms;

import android.content.DialogInterface;
import android.view.View;

import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

final class NotGameSendClickListener implements DialogInterface.OnClickListener {
    private TencentUnipayNotGameBase base;
    private final int feePoint;

    NotGameSendClickListener(TencentUnipayNotGameBase base, int feepoint) {
        this.base = base;
        this.feePoint = feepoint;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TencentUnipayTools.setDataReport("sdk.sms.send", null);
        // The mark is the package prefix plus the current time in milliseconds, so clicks in
        // different milliseconds get distinct marks.
        base.toSendSMS(feePoint, "com.tencent.unipay.offline_" + System.currentTimeMillis());
        base.dialogBuilder.getPositiveBtn().setVisibility(View.GONE);
        base.backButton = base.dialogBuilder.getNegativeBtn();
        base.backButton.setVisibility(View.GONE);
        TencentUnipayNotGameBase.handler.sendEmptyMessage(TencentUnipayGlobalInfo.MSG_SEND);
    }
}
