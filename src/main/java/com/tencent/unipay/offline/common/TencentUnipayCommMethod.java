/*
 * Resolves resource ids by name within the package of TencentUnipayAPI.fromActivity and shows
 * short toasts on it, so that field must be set, by constructing TencentUnipayAPI, before any
 * call.
 */
package com.tencent.unipay.offline.common;

import android.widget.Toast;

import com.tencent.unipay.offline.TencentUnipayAPI;

/**
 * 公共方法: resources by name in the game's package, and toasts, on TencentUnipayAPI.fromActivity.
 */
public class TencentUnipayCommMethod {

	public static int getId(String name) {
		return getResId(name, "id");
	}

	public static int getStringId(String name) {
		return getResId(name, "string");
	}

	public static int getLayoutId(String name) {
		return getResId(name, "layout");
	}

	private static int getResId(String name, String type) {
		// getIdentifier gives 0 when no resource of that name and type exists.
		return TencentUnipayAPI.fromActivity.getResources().getIdentifier(name, type, TencentUnipayAPI.fromActivity.getPackageName());
	}

	public static void showToast(String msg) {
		Toast.makeText(TencentUnipayAPI.fromActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
