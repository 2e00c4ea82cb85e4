/*
 * One shared instance, made on first use, holds both the SDK's settings and the fields of the
 * current order. TencentUnipayAPI writes the game bases and env before init and overwrites every
 * order field on each pay entry. The payment paths then read those fields back, so a new order
 * replaces the previous one.
 */
package com.tencent.unipay.offline.common;

/**
 * 数据接口类: the order in progress and the SDK's settings, shared by every payment path.
 */
public class TencentUnipayDataInterface {
	private static TencentUnipayDataInterface instance = null;

	private String version = "1.0.0";
	private boolean logEnable = true;
	/**
	 * Set by TencentUnipayAPI.init from its argument.
	 */
	private int env = 0;
	private String offerId = "";
	private String userId = "";
	private String channelId = "";
	private String gameId = "";
	private String gameName = "";
	private String goodsId = "";
	private String goodsName = "";
	/**
	 * HE orders store 0 here, since smsMobileHEPayEntry passes 0 to setOrder.
	 */
	private int point = 0;
	private String money = "";
	private String imsi = "";
	private int kdFarePoint = 0;
	/**
	 * Read by smsPayEntry for a SIM of operator 2: 1 picks the Unicom WO dialog and 2 the KD
	 * dialog; 0 falls through to the default pay dialog.
	 */
	private int unicomGameBase = 0;
	/**
	 * init reads this once: 12 readies MM, 11 readies HE and any other value readies neither, so
	 * set it before init.
	 */
	private int mobileGameBase = 0;
	/**
	 * With 20, smsPayEntry sends a payment from a SIM of operator 1 through Telecom Egame.
	 */
	private int telecomGameBase = 0;
	/**
	 * Cleared to "" by every setOrder and then set by the HE pay entry, so it keeps an HE index
	 * only until the next order.
	 */
	private String billingIndex = "";

	private TencentUnipayDataInterface() {
	}

	/**
	 * Created on the first call; the same instance is returned after that.
	 */
	public static TencentUnipayDataInterface singleton() {
		if (instance == null) {
			instance = new TencentUnipayDataInterface();
		}
		return instance;
	}

	public String getVersion() {
		return version;
	}

	public boolean getLogEnable() {
		return logEnable;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	public int getEnv() {
		return env;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public int getKdFarePoint() {
		return kdFarePoint;
	}

	public void setKdFarePoint(int kdFarePoint) {
		this.kdFarePoint = kdFarePoint;
	}

	public int getUnicomGameBase() {
		return unicomGameBase;
	}

	public void setUnicomGameBase(int unicomGameBase) {
		this.unicomGameBase = unicomGameBase;
	}

	public int getMobileGameBase() {
		return mobileGameBase;
	}

	public void setMobileGameBase(int mobileGameBase) {
		this.mobileGameBase = mobileGameBase;
	}

	public int getTelecomGameBase() {
		return telecomGameBase;
	}

	public void setTelecomGameBase(int telecomGameBase) {
		this.telecomGameBase = telecomGameBase;
	}

	public String getBillingIndex() {
		return billingIndex;
	}

	public void setBillingIndex(String billingIndex) {
		this.billingIndex = billingIndex;
	}
}
