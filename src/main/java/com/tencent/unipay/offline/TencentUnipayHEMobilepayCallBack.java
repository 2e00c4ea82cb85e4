package com.tencent.unipay.offline;

/**
 * 移动和游戏回调: the billing result (1 success, 2 failure, else cancel) for a billing index.
 */
public interface TencentUnipayHEMobilepayCallBack {
	public void onResult(int resultCode, String billingIndex, Object extra);
}
