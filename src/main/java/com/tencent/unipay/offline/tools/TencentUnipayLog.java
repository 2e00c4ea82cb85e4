/*
 * Wraps android.util.Log so that every message goes out under one fixed tag, with the caller's tag
 * as a prefix. The enable flag is read once, when the class loads; d, i and v obey it, while e and
 * w always log.
 */
package com.tencent.unipay.offline.tools;

import android.util.Log;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;

/**
 * 日志类
 * 
 */
public class TencentUnipayLog {
	private static final boolean logEnabled = TencentUnipayDataInterface.singleton().getLogEnable();

	static public void d(String tag, String msg) {
		if (logEnabled) {
			Log.d("TencentUnipaySMS", tag + " | " + msg);
		}
	}

	static public void e(String tag, String msg) {
		Log.e("TencentUnipaySMS", tag + " | " + msg);
	}

	public static String getLine() {
		// Index 1 of a fresh stack trace is the method that called getLine, so the result names
		// the caller's file and line.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		return ste.getFileName() + " Line:" + ste.getLineNumber() + " ";
	}

	static public void i(String tag, String msg) {
		if (logEnabled) {
			Log.i("TencentUnipaySMS", tag + " | " + msg);
		}
	}

	static public void i(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			Log.i("TencentUnipaySMS", tag + " | " + msg, tr);
		}
	}

	static public void v(String tag, String msg) {
		if (logEnabled) {
			Log.v("TencentUnipaySMS", tag + " | " + msg);
		}
	}

	static public void w(String tag, String msg) {
		Log.w("TencentUnipaySMS", tag + " | " + msg);
	}

}
