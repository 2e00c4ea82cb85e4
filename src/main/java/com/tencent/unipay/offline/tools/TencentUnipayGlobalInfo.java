/*
 * Holds shared integer constants for payment result codes and SMS status types, which other code
 * compares against as plain codes.
 */
package com.tencent.unipay.offline.tools;

/**
 * 全局信息类
 * 
 */
public class TencentUnipayGlobalInfo {

	/**
	 * 结果码
	 * 0:付费成功，
	 * -1：付费失败，
	 * -2:付费取消，
	 * 1：UI，
	 * 2：超时.
	 */
	public static final int RESULTCODE_SUCCESS = 0;
	public static final int RESULTCODE_FAIL = -1;
	public static final int RESULTCODE_CANCEL = -2;
	public static final int RESULTCODE_UI = 1;
	public static final int RESULTCODE_TIMEOUT = 2;

	/**
	 * 短信状态类型
	 */
	public static final int MSG_SEND = 1;
	public static final int MSG_DELIVED = 2;
	public static final int MSG_FAILED = 3;
	public static final int MSG_TIMEOUT = 4;

}
