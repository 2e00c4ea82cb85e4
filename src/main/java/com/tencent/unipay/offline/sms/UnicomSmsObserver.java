package com.tencent.unipay.offline.sms;

final class UnicomSmsObserver implements ITencentUnipaySMSObserver {
    private TencentUnipayUnicomGameBase base;

    UnicomSmsObserver(TencentUnipayUnicomGameBase base) {
        this.base = base;
    }

    // the result handler reads the code from arg1 and prints obj
    @Override
    public final void onSendFail(int code, String msg) {
        // The incoming code is dropped, so every failure, timeout included, arrives as arg1 2.
        // String.valueOf keeps obj non-null when msg is null.
        base.payHandler.obtainMessage(2, 2, 0, String.valueOf(msg)).sendToTarget();
    }

    @Override
    public final void onSendSucc() {
        base.payHandler.obtainMessage(1, 1, 0, "").sendToTarget();
    }
}
