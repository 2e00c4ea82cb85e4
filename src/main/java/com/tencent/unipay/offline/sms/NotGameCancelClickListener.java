/*
 * Cancel button for the non-game-base SMS dialog: it reports the base's current resultCode and
 * resultMessage to the app callback, and only then cancels the dialog.
 */
package com.tencent.unipay.offline.sms;

import android.content.DialogInterface;

import com.tencent.unipay.offline.TencentUnipayAPI;

final class NotGameCancelClickListener implements DialogInterface.OnClickListener {
    private TencentUnipayNotGameBase base;

    NotGameCancelClickListener(TencentUnipayNotGameBase base) {
        this.base = base;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(base.resultCode, base.resultMessage);
        dialog.cancel();
    }
}
