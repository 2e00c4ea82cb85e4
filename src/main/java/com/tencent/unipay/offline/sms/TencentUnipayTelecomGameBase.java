package com.tencent.unipay.offline.sms;

import cn.egame.terminal.smspay.EgamePay;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

/**
 * Telecom game base (20): pays through Egame by the goods id as its item alias; TelecomPayListener
 * maps Egame's answers.
 */
public class TencentUnipayTelecomGameBase {
	private static TencentUnipayTelecomGameBase instance = null;

	public static TencentUnipayTelecomGameBase getInstance() {
		if (instance == null) {
			instance = new TencentUnipayTelecomGameBase();
		}
		return instance;
	}

	public void pay() {
		TencentUnipayTools.setDataReport("sdk.sms.send", null);
		EgamePay.pay(TencentUnipayAPI.fromActivity, TencentUnipayDataInterface.singleton().getGoodsId(), new TelecomPayListener(this));
	}
}
