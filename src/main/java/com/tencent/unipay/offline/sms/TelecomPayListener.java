/*
 * Maps the telecom SDK's payment events onto the app callback and passes the alias as the message:
 * success, failure and cancel also log a data report, while closing the pay window only sends
 * RESULTCODE_UI.
 */
package com.tencent.unipay.offline.sms;

import cn.egame.terminal.smspay.EgamePayListener;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

final class TelecomPayListener implements EgamePayListener {

    TelecomPayListener(TencentUnipayTelecomGameBase base) {
    }

    @Override
    public final void paySuccess(String alias) {
        TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_SUCCESS, alias);
    }

    @Override
    public final void payFailed(String alias, int errorCode) {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_FAIL, alias);
        TencentUnipayTools.setDataReport("sdk.sms.sendfail", alias);
    }

    @Override
    public final void payCancel(String alias) {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_CANCEL, alias);
        TencentUnipayTools.setDataReport("sdk.sms.sendcancel", alias);
    }

    @Override
    public final void payWindowClose() {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(TencentUnipayGlobalInfo.RESULTCODE_UI, "退出ui回调");
    }
}
