package com.tencent.unipay.offline;

import android.app.Activity;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;
import com.tencent.unipay.offline.sms.TencentUnipayMobileHEGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayMobileMMGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayNotGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayTelecomGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayUnicomGameBase;
import com.tencent.unipay.offline.tools.TencentUnipayIPManager;
import com.tencent.unipay.offline.tools.TencentUnipayLog;
import com.tencent.unipay.offline.tools.TencentUnipaySMSDataReportManager;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

/**
 * 支付入口: the game's one entry to every payment path. The callbacks are static, so the last one
 * set answers for every payment.
 */
public class TencentUnipayAPI {
	public static Activity fromActivity = null;
	public static TencentUnipayCallBack TencentUnipaycallBack = null;
	public static TencentUnipayMMMobilepayCallBack mmMobilepayCallBack = null;
	public static TencentUnipayHEMobilepayCallBack heMobilepayCallBack = null;

	private String heGameName = null;
	private String heCompany = null;
	private String heServicePhone = null;
	private String mmAppId = "";
	private String mmAppKey = "";

	public TencentUnipayAPI(Activity activity) {
		fromActivity = activity;
	}

	public void setCallBack(TencentUnipayCallBack callBack) {
		TencentUnipaycallBack = callBack;
	}

	public void setCallBack(TencentUnipayMMMobilepayCallBack callBack) {
		mmMobilepayCallBack = callBack;
	}

	public void setCallBack(TencentUnipayHEMobilepayCallBack callBack) {
		heMobilepayCallBack = callBack;
	}

	/**
	 * 12: China Mobile MM, 11: China Mobile HE.
	 */
	public void setMobileGameBase(int gameBase) {
		TencentUnipayDataInterface.singleton().setMobileGameBase(gameBase);
	}

	/**
	 * 1: Unicom WO store, 2: Unicom KD.
	 */
	public void setUnicomGameBase(int gameBase) {
		TencentUnipayDataInterface.singleton().setUnicomGameBase(gameBase);
	}

	/**
	 * 20: Telecom Egame.
	 */
	public void setTelecomGameBase(int gameBase) {
		TencentUnipayDataInterface.singleton().setTelecomGameBase(gameBase);
	}

	/**
	 * Game name, company and service phone for HE's initializeApp.
	 */
	public void setTencentUnipayMobileHEParams(String gameName, String company, String servicePhone) {
		heGameName = gameName;
		heCompany = company;
		heServicePhone = servicePhone;
	}

	public void setTencentUnipayMobileMMParams(String appId, String appKey) {
		mmAppId = appId;
		mmAppKey = appKey;
	}

	/**
	 * Set the mobile game base (and its params and callback) first: it decides which SDK is readied.
	 */
	public void init(int env) {
		TencentUnipayDataInterface.singleton().setEnv(env);
		TencentUnipayIPManager.getInstance(fromActivity).init();
		TencentUnipaySMSDataReportManager.getInstance(fromActivity).init();
		int mobileGameBase = TencentUnipayDataInterface.singleton().getMobileGameBase();
		try {
			if (mobileGameBase == 12) {
				TencentUnipayMobileMMGameBase mm = TencentUnipayMobileMMGameBase.getInstance();
				mm.getSmsPurchaseInstance();
				mm.setAppInfo(mmAppId, mmAppKey);
				mm.smsInit(fromActivity);
			} else if (mobileGameBase == 11) {
				if (heGameName == null) {
					TencentUnipayMobileHEGameBase.getInstance().initializeApp(fromActivity);
				} else {
					TencentUnipayMobileHEGameBase.getInstance().initializeApp(fromActivity, heGameName, heCompany, heServicePhone);
				}
			}
		} catch (Exception e) {
			TencentUnipayLog.e("TencentUnipay", "init mobile game base " + mobileGameBase + " error " + e);
		}
	}

	private void setOrder(String offerId, String channelId, String gameId, String gameName, String goodsId,
			String goodsName, int point, String money) {
		TencentUnipayDataInterface data = TencentUnipayDataInterface.singleton();
		data.setOfferId(offerId);
		data.setChannelId(channelId);
		data.setGameId(gameId);
		data.setGameName(gameName);
		data.setGoodsId(goodsId);
		data.setGoodsName(goodsName);
		data.setPoint(point);
		data.setMoney(money);
		data.setBillingIndex("");
	}

	/**
	 * By the SIM's operator and the game base set: Unicom 1 the WO store, Unicom 2 KD, Telecom 20
	 * Egame; anything else sends the SMS itself.
	 */
	public void smsPayEntry(String offerId, String channelId, String gameId, String gameName, String goodsId,
			String goodsName, int point, String money) {
		setOrder(offerId, channelId, gameId, gameName, goodsId, goodsName, point, money);
		TencentUnipayTools.setDataReport(TencentUnipaySMSDataReportManager.SMS_SHOW, null);
		TencentUnipayDataInterface data = TencentUnipayDataInterface.singleton();
		int operator = new TencentUnipayOperatorInfo(fromActivity).getOperator();
		if (operator == 2 && data.getUnicomGameBase() == 1) {
			TencentUnipayUnicomGameBase.getInstance().showUnicomWOPayDialog();
		} else if (operator == 2 && data.getUnicomGameBase() == 2) {
			TencentUnipayUnicomGameBase.getInstance().showUnicomKDPayDialog();
		} else if (operator == 1 && data.getTelecomGameBase() == 20) {
			TencentUnipayTelecomGameBase.getInstance().pay();
		} else {
			TencentUnipayNotGameBase.getInstance().showPayDialog();
		}
	}

	/**
	 * Orders payCode through MM; userData, when not empty, travels with the order. init must have
	 * readied MM.
	 */
	public void smsMobileMMPayEntry(String payCode, String userData, String offerId, String channelId, String gameId,
			String gameName, String goodsId, String goodsName, int point, String money) {
		setOrder(offerId, channelId, gameId, gameName, goodsId, goodsName, point, money);
		try {
			if (userData == null || userData.equals("")) {
				TencentUnipayMobileMMGameBase.getInstance().smsOrder(fromActivity, payCode);
			} else {
				TencentUnipayMobileMMGameBase.getInstance().smsOrder(fromActivity, payCode, userData);
			}
		} catch (Exception e) {
			TencentUnipayLog.e("TencentUnipay", "smsMobileMMPayEntry error " + e);
		}
	}

	/**
	 * Bills billingIndex through HE; init must have readied HE. type 0 bills with both flags, any
	 * other type is passed to the SDK as the billing type.
	 */
	public void smsMobileHEPayEntry(int type, boolean useSdkUI, boolean repeated, String billingIndex, String cpParam,
			String offerId, String channelId, String gameId, String gameName, String goodsId, String goodsName, String money) {
		setOrder(offerId, channelId, gameId, gameName, goodsId, goodsName, 0, money);
		TencentUnipayDataInterface.singleton().setBillingIndex(billingIndex);
		if (type == 0) {
			TencentUnipayMobileHEGameBase.getInstance().doBilling(fromActivity, useSdkUI, repeated, billingIndex, cpParam);
		} else {
			TencentUnipayMobileHEGameBase.getInstance().doBilling(fromActivity, useSdkUI, type, billingIndex, cpParam);
		}
	}
}
