/*
 * Turns SMS outcomes into empty messages on the shared non-game handler: a failure posts its
 * return code itself as the message what and drops the text, while success posts MSG_DELIVED.
 */
package com.tencent.unipay.offline.sms;

import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;

//接收发送短信成功与否的消息
final class NotGameSmsObserver implements ITencentUnipaySMSObserver {
    NotGameSmsObserver(TencentUnipayNotGameBase notgamebase) {
    }

    @Override
    public final void onSendFail(int retCode, String msg) {
        TencentUnipayNotGameBase.handler.sendEmptyMessage(retCode);
    }

    @Override
    public final void onSendSucc() {
        TencentUnipayNotGameBase.handler.sendEmptyMessage(TencentUnipayGlobalInfo.MSG_DELIVED);
    }
}
