package com.tencent.unipay.offline.network;

/**
 * Told by a TencentUnipayBaseHttpAns how its request ended, after the answer's own handling.
 */
public interface ITencentUnipayHttpAnsObserver {
    void onFinish(TencentUnipayBaseHttpAns ans);

    void onError(TencentUnipayBaseHttpAns ans);

    void onStop(TencentUnipayBaseHttpAns ans);
}
