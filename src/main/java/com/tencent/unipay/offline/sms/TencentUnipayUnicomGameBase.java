/*
 * Drives Unicom carrier payment. A show method opens a confirm dialog whose OK button leads either
 * to the UniPay SDK (game-base type 1) or to a queued SMS built by UnicomKDPay (type 2). Both
 * paths return results on payHandler, which reports to the app and closes the dialog, while
 * uiHandler rewrites the dialog text during payment. showConfirmDialog sets dialog and
 * dialogBuilder, which the listeners and handlers read, so a show method must run first.
 */
package com.tencent.unipay.offline.sms;

import android.os.Handler;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayCommMethod;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.tools.TencentUnipayJniClient;
import com.tencent.unipay.offline.tools.TencentUnipayLog;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

public class TencentUnipayUnicomGameBase {
	/**
	 * The instance is created on the first getInstance call and reused afterwards; because the
	 * handlers are built in the constructor, that first call decides which thread's Looper they
	 * are bound to.
	 */
	private static TencentUnipayUnicomGameBase m_Self = null;
	Handler payHandler;
	Handler uiHandler;
	TencentUnipayAlertDialog.Builder dialogBuilder = null;
	TencentUnipayAlertDialog dialog = null;
	/**
	 * Feeds queued-SMS outcomes back as messages on payHandler, so the broadband path ends in the
	 * same result handling as the UniPay path.
	 */
	private ITencentUnipaySMSObserver observer = new UnicomSmsObserver(this); // 短信回调

	private TencentUnipayUnicomGameBase() {
		uiHandler = new UnicomMessageHandler(this);
		payHandler = new UnicomResultHandler(this);
	}

	public static TencentUnipayUnicomGameBase getInstance() {
		if (m_Self == null) {
			m_Self = new TencentUnipayUnicomGameBase();
		}
		return m_Self;
	}

	public void UnicomKDPay() {
		String imsi = TencentUnipayTools.getIMSI();
		String offerid = TencentUnipayDataInterface.singleton().getOfferId();
		String goodsid = TencentUnipayDataInterface.singleton().getGoodsId();
		String money = TencentUnipayDataInterface.singleton().getMoney();
		// Example with money "5": the text becomes "DC5*" followed by the IMSI, offer ID, goods ID
		// and "5", run together with no separators.
		String content = imsi + offerid + goodsid + money;
		TencentUnipaySendMessage.SMSTask task = new TencentUnipaySendMessage.SMSTask();
		// The recipient number depends on the fare point set in showUnicomKDPayDialog, so that
		// method must have run for the current money.
		task.number = TencentUnipayJniClient.getPhoneNum(TencentUnipayDataInterface.singleton().getKdFarePoint());
		task.text = "DC" + TencentUnipayDataInterface.singleton().getMoney() + "*" + content;
		task.mark = "com.tencent.unipay.offline_" + System.currentTimeMillis();
		TencentUnipayLog.i("task.content, task.mark", task.text + "," + task.mark);
		TencentUnipaySendMessage.getInstance().addSMSTask(task);
		// The observer is registered before SendSMS so that the outcome of this task reaches
		// payHandler.
		TencentUnipaySendMessage.getInstance().registerObserver(observer);
		TencentUnipaySendMessage.getInstance().SendSMS();
	}

	private void showConfirmDialog(String goodsname) {
		dialogBuilder = new TencentUnipayAlertDialog.Builder(TencentUnipayAPI.fromActivity);
		dialogBuilder.setTitle(TencentUnipayCommMethod.getStringId("unipay_string_wxts"));
		dialogBuilder.setMessage(goodsname);
		dialogBuilder.setPositiveButton(TencentUnipayCommMethod.getStringId("unipay_string_sure"), new UnicomOkClickListener(this));
		dialogBuilder.setNegativeButton(TencentUnipayCommMethod.getStringId("unipay_string_cancel"), new UnicomCancelClickListener(this));
		dialog = dialogBuilder.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 *************************************************************************
	 * build orderid: order_id = imsi + offerid padded to 11 + goodsid padded to 15
	 **************************************************************************
	 */
	static String buildOrderId(String imsi, String offerid, String goodsid) {
		// An offerid that is empty or longer than 11, or a goodsid longer than 15, only shows a
		// toast and is used unchanged. Otherwise offerid "12345" becomes "12345XXXXXX" and goodsid
		// "G1" becomes "G1" plus 13 X, so a 10-character IMSI yields 36 characters.
		if (offerid.length() > 11 || offerid.length() <= 0) {
			TencentUnipayCommMethod.showToast("offerid非法");
		} else {
			if (offerid.length() < 11) {
				while (offerid.length() < 11) {
					offerid = offerid + "X"; // length=11;
				}
			}
		}

		if (goodsid.length() > 15) {
			TencentUnipayCommMethod.showToast("goodsid长度不能超过15位,沃商店游戏基地不支持");
		} else {
			if (goodsid.length() < 15) {
				while (goodsid.length() < 15) {
					goodsid = goodsid + "X"; // length=15;
				}
			}
		}

		return imsi + offerid + goodsid;
	}

	/**
	 * 联通宽带
	 */
	public void showUnicomKDPayDialog() {
		String money = TencentUnipayDataInterface.singleton().getMoney();
		boolean isFeeType = false;
		// Only the strings "1" to "10" match, and the fare point is set to that number; "5" gives
		// point 5, while "05", "5.0" or "20" leave isFeeType false and show the unsupported-amount
		// toast.
		for (int i = 0; i <= 10; ++i) {
			if (i != 0 && money.equals(String.valueOf(i))) {
				isFeeType = true;
				TencentUnipayDataInterface.singleton().setKdFarePoint(i);
			}
		}
		if (isFeeType) {
			String title = "通过话费花" + TencentUnipayDataInterface.singleton().getMoney() + "元购买"
					+ TencentUnipayDataInterface.singleton().getGoodsName() + "(点击确定发送短信)";
			this.showConfirmDialog(title);
		} else {
			TencentUnipayCommMethod.showToast("联通宽带公司游戏基地暂不支持购买该金额的道具");
		}
	}

	/**
	 * 联通沃商店
	 */
	public void showUnicomWOPayDialog() {
		String goodsname = TencentUnipayDataInterface.singleton().getGoodsName();
		String title = "通过话费花" + TencentUnipayDataInterface.singleton().getMoney() + "元购买" + goodsname + "(本短信可能收取0.1元通信费用)";
		this.showConfirmDialog(title);
	}
}
