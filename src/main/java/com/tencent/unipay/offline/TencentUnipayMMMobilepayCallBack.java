package com.tencent.unipay.offline;

import java.util.HashMap;

/**
 * 移动MM回调: the MM SDK's init and billing results, with the SDK's reason text for the code.
 */
public interface TencentUnipayMMMobilepayCallBack {
	public void onInitFinish(String msg);

	public void onBillingFinish(int code, HashMap result, String msg);
}
