/*
 * Confirm button of the first Unicom dialog, branching on the game-base type in the shared data.
 * Type 1 opens a second summary dialog whose single button runs UnicomSendClickListener, and type
 * 2 goes straight to the broadband SMS in UnicomKDPay.
 */
package com.tencent.unipay.offline.sms;

import android.content.DialogInterface;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;

final class UnicomOkClickListener implements DialogInterface.OnClickListener {
    private TencentUnipayUnicomGameBase base;

    UnicomOkClickListener(TencentUnipayUnicomGameBase base) {
        this.base = base;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (TencentUnipayDataInterface.singleton().getUnicomGameBase() == 1) {
            String msg = "您即将购买:" + TencentUnipayDataInterface.singleton().getGoodsName() + "\n需支付话费:" + TencentUnipayDataInterface.singleton().getMoney()
                    + "元" + "\n游戏名称:" + TencentUnipayDataInterface.singleton().getGameName() + "\n客服电话:" + "0000-00000000\n点击确定发送短信购买";
            TencentUnipayAlertDialog.Builder builder = new TencentUnipayAlertDialog.Builder(TencentUnipayAPI.fromActivity);
            builder.setTitle("温馨提示");
            builder.setMessage(msg);
            builder.setNeutralButton("确定", new UnicomSendClickListener(base));
            builder.create().show();
        } else if (TencentUnipayDataInterface.singleton().getUnicomGameBase() == 2) {
            base.UnicomKDPay();
        }
    }
}
