package com.tencent.unipay.offline.sms;

import cn.egame.terminal.smspay.EgamePayListener;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

/**
 * Maps Egame results to game callback codes: 0 success, -1 failed, -2 cancel, and 1 when the pay
 * window closes. Only the first three are sent to data reporting.
 */
final class TelecomPayListener implements EgamePayListener {

    TelecomPayListener(TencentUnipayTelecomGameBase base) {
    }

    @Override
    public final void paySuccess(String paramString) {
        TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(0, paramString);
    }

    @Override
    public final void payFailed(String paramString, int paramInt) {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(-1, paramString);
        TencentUnipayTools.setDataReport("sdk.sms.sendfail", paramString);
    }

    @Override
    public final void payCancel(String paramString) {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(-2, paramString);
        TencentUnipayTools.setDataReport("sdk.sms.sendcancel", paramString);
    }

    @Override
    public final void payWindowClose() {
        TencentUnipayAPI.TencentUnipaycallBack.OnResult(1, "退出ui回调");
    }
}
