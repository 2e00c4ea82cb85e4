/*
 * Cancel button of the Unicom confirm dialog: it cancels the dialog first and then reports
 * RESULTCODE_CANCEL to the app callback, keeping no state of its own.
 */
package com.tencent.unipay.offline.sms;

import android.content.DialogInterface;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;

final class UnicomCancelClickListener implements DialogInterface.OnClickListener {

    UnicomCancelClickListener(TencentUnipayUnicomGameBase base) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_CANCEL, "支付取消");
    }
}
