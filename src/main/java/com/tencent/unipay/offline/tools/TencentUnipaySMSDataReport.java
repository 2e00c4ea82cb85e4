/*
 * Plain holder of one payment report; every string starts as "" and both game base fields as 0, so
 * a field the filler skips is sent empty, not null.
 */
package com.tencent.unipay.offline.tools;

/**
 * 短信上报数据: one payment event, as TencentUnipaySMSDataReportManager sends and saves it.
 */
public class TencentUnipaySMSDataReport {
	public String offerId = "";
	public String gamesId = "";
	public String serviceCode = "";
	public String userId = "";
	public String channelId = "";
	public String goodsId = "";
	public String times = "";
	public String devType = "";
	public String sequenceId = "";
	public String operator = "";
	public String amount = "";
	public String point = "";
	public String imei = "";
	public int mobileGameBase = 0;
	public int unicomGameBase = 0;
	public String iformat = "";
	public String extra = "";
	public String billingIndex = "";
	public String money = "";
}
