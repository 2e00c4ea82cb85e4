/*
 * Final send button of the Unicom type-1 flow. It closes the summary dialog and turns the confirm
 * dialog into a paying notice without buttons. When the IMSI has exactly 10 characters it hands an
 * SMS payment to UniPay, whose result returns on payHandler; any other IMSI closes the confirm
 * dialog and reports failure.
 */
package com.tencent.unipay.offline.sms;

import android.content.DialogInterface;
import android.view.View;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayLog;
import com.tencent.unipay.offline.tools.TencentUnipayTools;
import com.unipay.beans.GameBaseBean;
import com.unipay.beans.PayValueBean;
import com.unipay.unipay_sdk.UniPay;

final class UnicomSendClickListener implements DialogInterface.OnClickListener {
    private TencentUnipayUnicomGameBase base;

    UnicomSendClickListener(TencentUnipayUnicomGameBase base) {
        this.base = base;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        TencentUnipayTools.setDataReport("sdk.sms.send", null);
        base.uiHandler.sendEmptyMessage(TencentUnipayGlobalInfo.MSG_SEND);
        // Hiding both buttons of the still-open confirm dialog keeps the user from confirming or
        // cancelling again while the payment is in progress.
        base.dialogBuilder.getNegativeBtn().setVisibility(View.GONE);
        base.dialogBuilder.getPositiveBtn().setVisibility(View.GONE);

        // The game identity here is fixed and sent with every payment, whatever the current goods.
        GameBaseBean gameBaseBean = new GameBaseBean(
                "YOUR_APP_KEY",
                "YOUR_APP_ID",
                "YOUR_CP_ID",
                "示例公司",
                "0000-00000000",
                "示例游戏盒子",
                "uid",
                "YOUR_CP_CODE");
        PayValueBean payValueBean;
        String imsi = TencentUnipayTools.getIMSI();
        // Only an IMSI of exactly 10 characters is accepted; one of 15 characters, for example,
        // goes to the failure branch.
        if (imsi.length() != 0 && imsi.length() == 10) {
            TencentUnipayDataInterface.singleton().setImsi(imsi);
            String offerid = TencentUnipayDataInterface.singleton().getOfferId();
            String goodsid = TencentUnipayDataInterface.singleton().getGoodsId();
            String goodsname = TencentUnipayDataInterface.singleton().getGoodsName();
            // The order ID pads the offer and goods IDs to 11 and 15 characters, giving 36
            // characters for a 10-character IMSI when both IDs fit.
            String orderId = TencentUnipayUnicomGameBase.buildOrderId(imsi, offerid, goodsid);
            String money = TencentUnipayDataInterface.singleton().getMoney();
            TencentUnipayLog.i("goodsid, goodsname, money, orderid=", goodsid + "," + goodsname + "," + money + "," + orderId);
            payValueBean = new PayValueBean("YOUR_PAY_CODE", goodsid, money, orderId);
            UniPay.getInstance().pay(TencentUnipayAPI.fromActivity, gameBaseBean, payValueBean, UniPay.payType.SMS, base.payHandler);
        } else { //pay error
            base.dialog.cancel();
            TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_FAIL, "imsi 非法");
        }
    }
}
