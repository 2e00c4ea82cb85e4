package com.tencent.unipay.offline.sms;

import android.content.DialogInterface;

import com.tencent.unipay.offline.TencentUnipayAPI;

final class UnicomCancelClickListener implements DialogInterface.OnClickListener {

    UnicomCancelClickListener(TencentUnipayUnicomGameBase base) {
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // The dialog is closed first, then the game gets -2.
        paramDialogInterface.cancel();
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(-2, "支付取消");
    }
}
