/*
 * Loads two native libraries when the application process is created, before any activity or
 * payment call runs.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT;

import android.app.Application;

/**
 * 计费Application类
 */
public class TencentUnipayHEMobilePayApplication extends Application {

	@Override
	public void onCreate() {
		System.loadLibrary("megjb");
		System.loadLibrary("NativeRQD");
	}

}
