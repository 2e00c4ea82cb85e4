/*
 * Static helpers that read the SIM, the network and the order in progress. setDataReport copies
 * the current order from TencentUnipayDataInterface into one TencentUnipaySMSDataReport and hands
 * it to TencentUnipaySMSDataReportManager. getIMSI and setDataReport both use
 * TencentUnipayAPI.fromActivity, so it must be set before either runs.
 */
package com.tencent.unipay.offline.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;

/**
 * 工具类
 * 
 */
public class TencentUnipayTools {
	/**
	 * Counts reports in this process, so two reports made in the same millisecond still get
	 * different sequence ids.
	 */
	private static int reportCount = 0;

	/**
	 * The last ten digits of the SIM's subscriber id; "" when there is none or it can't be read.
	 */
	public static String getIMSI() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) TencentUnipayAPI.fromActivity.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			TencentUnipayLog.w("TencentUnipayTools", "getIMSI " + e.getMessage());
		}
		if (imsi == null) {
			return "";
		}
		// E.g. a 15-digit id keeps its last ten digits, and an id of ten digits or fewer is
		// returned whole.
		return imsi.length() > 10 ? imsi.substring(imsi.length() - 10) : imsi;
	}

	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when there is no connectivity service, no active network, or the active network is
		// not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Reports one payment event (type is one of TencentUnipaySMSDataReportManager's SMS_*
	 * values, extra travels with it) for the order in progress.
	 */
	public static void setDataReport(String type, String extra) {
		TencentUnipayDataInterface data = TencentUnipayDataInterface.singleton();
		TencentUnipaySMSDataReport report = new TencentUnipaySMSDataReport();
		report.offerId = data.getOfferId();
		report.gamesId = data.getGameId();
		report.userId = data.getUserId();
		report.channelId = data.getChannelId();
		report.goodsId = data.getGoodsId();
		report.times = "1";
		report.devType = "android";
		// E.g. type "sdk.sms.send" at time T as the third report of the process gives
		// "sdk.sms.send_T_2".
		report.sequenceId = type + "_" + System.currentTimeMillis() + "_" + (reportCount++);
		report.operator = String.valueOf(new TencentUnipayOperatorInfo(TencentUnipayAPI.fromActivity).getOperator());
		report.amount = data.getMoney();
		report.point = String.valueOf(data.getPoint());
		report.imei = data.getImsi();
		report.mobileGameBase = data.getMobileGameBase();
		report.unicomGameBase = data.getUnicomGameBase();
		report.iformat = type;
		// A null extra is stored as "", so the report never carries null here.
		report.extra = extra == null ? "" : extra;
		report.billingIndex = data.getBillingIndex();
		report.money = data.getMoney();
		TencentUnipaySMSDataReportManager.getInstance(TencentUnipayAPI.fromActivity).reportOneRecord(TencentUnipaySMSDataReportManager.SMSREPORTTYPE, report);
	}
}
