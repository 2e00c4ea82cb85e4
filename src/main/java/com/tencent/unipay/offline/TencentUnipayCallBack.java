package com.tencent.unipay.offline;

/**
 * 支付结果回调: resultCode as TencentUnipayGlobalInfo gives it (0 success, -1 fail, -2 cancel,
 * 1 UI, 2 timeout).
 */
public interface TencentUnipayCallBack {
	public void OnResult(int resultCode, String resultMsg);
}
