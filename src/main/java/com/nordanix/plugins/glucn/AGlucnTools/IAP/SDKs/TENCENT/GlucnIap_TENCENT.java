/*
 * Adapts the Unipay offline SMS payment API to GlucnIapBase. Init reads app settings from manifest
 * metadata, creates the shared API object, asks the device for its carrier, and configures the API
 * for that carrier. BuyProduct stores the product id and three payload strings, then posts
 * runnableUi to the handler made in Init. runnableUi picks a pay method by carrier, and each
 * method splits its payload on ## and calls the API. The three callbacks map the API's result
 * codes onto GlucnIapManager codes through BuyComplete, using the stored product id.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT;

import android.app.Activity;
import android.os.Handler;

import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapManager;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.MetaData;
import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.TencentUnipayCallBack;
import com.tencent.unipay.offline.TencentUnipayHEMobilepayCallBack;
import com.tencent.unipay.offline.TencentUnipayMMMobilepayCallBack;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;
import com.tencent.unipay.offline.tools.TencentUnipayGlobalInfo;

import java.util.HashMap;

public class GlucnIap_TENCENT extends GlucnIapBase {
	/**
	 * CreateInstance upper-cases the name it is given, so any letter case of this value finds this
	 * class.
	 */
	public static final String SDK_NAME = "Tencent";
	/**
	 * Operator read in Init. runnableUi uses it to pick the payment path: 0 is MM, 1 is telecom, 2
	 * is Unicom, and any other value (no SIM) is HE through NosimPay.
	 */
	public static int type;
	public TencentUnipayOperatorInfo operator;
	/**
	 * BuyProduct sets these on the UI thread and the pay methods read them later, when runnableUi
	 * runs. A second BuyProduct before that point overwrites them.
	 */
	private String TelcomPayLoadStrings,UnicomPayLoadStrings,MMPayLoadStrings, HePayLoadStrings;
	private String MetaOfferID, MetaAppKey, MetaAppID,GameName,MMAppID,MMAppKey;
	/**
	 * new Handler() in Init binds to the looper of the thread calling Init, so Init must run on a
	 * thread with a Looper, and before BuyProduct. runnableUi then runs on that thread.
	 */
	private Handler handler = null;
	/**
	 * Static, so every instance shares one pending product, and each callback reports whatever id
	 * the latest BuyProduct stored.
	 */
	public static String PRODUCT_ID = "";
	/**
	 * Replaced on every Init and shared by all instances. Every pay method and callback
	 * registration goes through it.
	 */
	public static TencentUnipayAPI smsAPI;
	@Override
	public String GetSdkName() {
		return SDK_NAME;
	}
	

	@Override
	public boolean IsSdkRequiresExtraData() {
		return false;
	}

	@Override
	public void Init(Activity gameActivity) {
		MetaOfferID = MetaData.GetValue(gameActivity.getBaseContext(),
				"MSDK_OFFERID");
		MetaAppKey = MetaData.GetValue(gameActivity.getBaseContext(),
				"MSDK_APPKEY");
		MetaAppID = MetaData.GetValue(gameActivity.getBaseContext(),
				"MSDK_APPID");
		GameName = MetaData.GetValue(gameActivity.getBaseContext(),
				"MSDK_GameName");
		MMAppID = MetaData.GetValue(gameActivity.getBaseContext(),
				"MM_APPID","000000000000");
		MMAppKey = MetaData.GetValue(gameActivity.getBaseContext(),
				"MM_APPKEY","0000000000000000");
		Debug.w("---------------------WGPlatformInit-------------------------------");
		Debug.w("---------------------WGplatformInitGameName:"+GameName+"------------------------------");
		Debug.w("---------------------GlucnIapInit-------------------------------");
		smsAPI = new TencentUnipayAPI(gameActivity);// 构造并实例化
		TencentUnipayOperatorInfo operator = new TencentUnipayOperatorInfo(gameActivity);// 构造并实例化
		type = operator.getOperator();
		handler = new Handler();
		// For -1, this sets the HE base and parameters. For 0, it sets the MM id, key and billing
		// callback. Any value other than 0 only logs in the else branch, and UnicomPay, TelecomPay
		// and NosimPay set their callbacks for each purchase.
		if (type == -1){
			smsAPI.setMobileGameBase(11);
			smsAPI.setTencentUnipayMobileHEParams("QQ飞车", "腾讯", "098988888");
		}
		if (type == 0){
			smsAPI.setMobileGameBase(12);
			smsAPI.setTencentUnipayMobileMMParams(MMAppID, MMAppKey);
			smsAPI.setCallBack(mmMobilepayCallBack);
		}else{
			Debug.w("other Channe mobile use this Init");
		}
		smsAPI.init(1);
	}

	@Override
	public void UnInit(Activity gameActivity) {
	
	}


	/*
	 * Payload:
	 * (0): MM payment data, segments separated by ##
	 * (1): Unicom payment data, segments separated by ##
	 * (2): Telecom payment data, segments separated by ##
	 */
	@Override
	public void BuyProduct(Activity gameActivity, final String productId,
			final String productName, final String[] payload) {
		// The payload check and the field copies run on the UI thread. The payment itself is
		// posted to handler and runs on Init's looper thread.
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Fewer than three entries reports a failure at once with this productId, and no
				// payment starts. Entries past the third are ignored.
				if (payload == null || payload.length < 3) {
					Debug.w("GlucnIap_CM.BuyProduct: Invalid payload data.");
					BuyComplete(GlucnIapManager.IAP_RESULT_FAILED, productId);
					return;
				}
				// Stored before the payment starts so the callbacks, which fire later, can report
				// this id.
				GlucnIap_TENCENT.PRODUCT_ID = productId;
				Debug.d("[GlucnIap_CM][productId]:" + productId + "  [payload(0)]:" + payload[0] + "  [payload(1)]:" + payload[1] + "  [payload(2)]:" + payload[2]);
				MMPayLoadStrings = payload[0];
				UnicomPayLoadStrings = payload[1];
				TelcomPayLoadStrings = payload[2];
				
				// The thread only posts runnableUi to handler and then ends.
				new Thread(){
					public void run() {
						handler.post(runnableUi);
					}
				}.start();
				Debug.w("GlucnIap_Tencent.BuyProduct: Product already purchased. Return with success.");
				return;
			}
		});
		
	}


	/**
	 * Reads the static type each time it runs, so it follows the carrier found by the most recent
	 * Init.
	 */
	Runnable runnableUi = new Runnable(){
		@Override
		public void run() {
			switch (type) {
			case 0:
				MMpay();
				break;
			case 1:
				TelecomPay();
				break;
			case 2:
				UnicomPay();
				break;
			default:
				Debug.w("NO SIM CARD, PAY THROUGH MOBILE HE");
				NosimPay();
				break;
			}
		}
	};

	/**
	 * split drops trailing empty strings, so "a##b####" yields two fields, and a pay method that
	 * needs more throws ArrayIndexOutOfBoundsException. A null payload entry throws
	 * NullPointerException here.
	 */
	private String[] GetMMPayInfo() {
		return MMPayLoadStrings.split("##");
	}
	
	private String[] GetUniComPayInfo() {
		return UnicomPayLoadStrings.split("##");
	}
	
	private String[] GetTelComPayInfo() {
		return TelcomPayLoadStrings.split("##");
	}
	
	private String[] GetHePayInfo() {
		return TelcomPayLoadStrings.split("##");
	}
	
	/**
	 * Needs at least four fields. Field 0 and field 2 pass through; field 1 is the goods id and,
	 * parsed as an integer, also the point id; field 3 is the money. For example,
	 * "x##101##Gem##600" pays with point id 101. A non-numeric field 1 throws
	 * NumberFormatException before smsPayEntry is reached.
	 */
	public void UnicomPay(){		
		// Set on each purchase because Init or NosimPay may have registered a different callback.
		smsAPI.setCallBack(callBack);
		smsAPI.setUnicomGameBase(1);
		
		String [] payLoad = GetUniComPayInfo();
		if(payLoad == null)
		{
			Debug.w("payLoad Info is null");
		}
		Debug.w("----------PayLoad[0] //应用宝 2002-----------------:" + payLoad[0]);
		Debug.w("----------PayLoad[1]GoodsID --------------:" + payLoad[1]);
		Debug.w("----------PayLoad[2]GoodsName ---------------:" + payLoad[2]);		
		Debug.w("----------PayLoad[3]Money//单位为分---------------:" + payLoad[3]);
		
		int PointID = Integer.parseInt(payLoad[1]);
		smsAPI.smsPayEntry(MetaOfferID,payLoad[0],MetaOfferID,GameName,payLoad[1],payLoad[2],PointID,payLoad[3]);
		
		Debug.w("This pay is from the UNICOM mobile Phone");
		
	}
	
	
	public void TelecomPay(){
		Debug.w("This pay is from the TELECOM mobile Phone ");
		smsAPI.setCallBack(callBack);		
		smsAPI.setTelecomGameBase(20);
		
		
		// Needs at least five fields: field 3, the point id, is parsed as an integer, and field 4
		// is the money.
		String [] payLoad = GetTelComPayInfo();
		if(payLoad == null)
		{
			Debug.w("payLoad Info is null");
		}
		Debug.w("----------PayLoad[0]//应用宝 2002   -----------------:" + payLoad[0]);
		Debug.w("----------PayLoad[1]  // 道具别名--------------:" + payLoad[1]);			
		Debug.w("----------PayLoad[2]GoodsName ---------------:" + payLoad[2]);
		Debug.w("----------PayLoad[3]PointID  ---------------:" + payLoad[3]);		
		Debug.w("----------PayLoad[4]Money    ---------------:" + payLoad[4]);
				
		// For "a##alias##Gem##7##600", the point id is 7 and the money is "600".
		int PointID = Integer.parseInt(payLoad[3]);
		smsAPI.smsPayEntry(MetaOfferID,payLoad[0],MetaOfferID,GameName,payLoad[1],payLoad[2],PointID,payLoad[4]);
	}
	/**
	 * Needs at least six fields. Field 0 goes first to smsMobileMMPayEntry, fields 1 to 3 are
	 * passed in order between the metadata values, field 4 goes last, and field 5 is parsed as the
	 * point id. The result arrives through mmMobilepayCallBack, which Init registers when the
	 * carrier is 0, the only carrier that leads here.
	 */
	public void MMpay(){
		Debug.w("This pay is from the MM mobile Phone ");
		String [] payLoad = GetMMPayInfo();
		smsAPI.setMobileGameBase(12);
		if(payLoad == null)
		{
			Debug.w("PayLoad Info is Error");
		}
		Debug.w("----------PayLoad[0]计费类型-----------------:" + payLoad[0]);
		Debug.w("----------PayLoad[1]应用宝 2002--------------:" + payLoad[1]);
		Debug.w("----------PayLoad[2]电信 道具别名---------------:" + payLoad[2]);
		Debug.w("----------PayLoad[3]GoodsName ---------------:" + payLoad[3]);		
		Debug.w("----------PayLoad[4]Money---------------:" + payLoad[4]);
		Debug.w("----------PayLoad[5]PointID ---------------:" + payLoad[5]);		
		
		int PointID = Integer.parseInt(payLoad[5]);
		smsAPI.smsMobileMMPayEntry(
				payLoad[0],
				"",
				MetaOfferID,
				payLoad[1],				
				MetaOfferID,
				GameName,
				payLoad[2],
				payLoad[3],				
				PointID,
				payLoad[4]
				);
		
		
		
	}
	
	/**
	 * Passes fixed arguments and reads none of the stored payload strings. Only PRODUCT_ID reaches
	 * the result, through heMobilepayCallBack. A SecurityException or IllegalArgumentException
	 * from the API is printed and swallowed, so listeners get no result for that purchase.
	 */
	public void NosimPay(){
		Debug.w("There is no simCard in Phone ,Ues MobileHE to pay ");
		smsAPI.setMobileGameBase(11);
		smsAPI.setCallBack(heMobilepayCallBack);
		smsAPI.setMobileGameBase(11);
		try {
			smsAPI.smsMobileHEPayEntry(0, true, true,"003",null,"OFFER_ID_PLACEHOLDER","APP_ID_PLACEHOLDER","APP_KEY_PLACEHOLDER","大鱼吃小鱼","907","海底霸王","2");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Debug.w("This pay is from the CM mobile Phone");		
	}
	
	@Override
	public boolean SdkIsExitSupported() {
		return true;
	}

	@Override
	public boolean SdkIsSoundEnabled() {
		return true;
	}

	@Override
	public void SdkViewMoreGame(Activity gameActivity) {
		// Do nothing
	}

	@Override
	public void SdkExitGame(final Activity gameActivity) {
		// Confirms exit straight away on the UI thread, and listeners get OnSdkExitConfirmed from
		// there.
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GlucnIapManager.OnSdkExitConfirmed();
			}
		});
	}
	
	/**
	 * Codes as TencentUnipayGlobalInfo gives them: 0 reports success, -2 a cancel, -1 and 2 (timeout)
	 * a failure. Code 1 (UI) only logs.
	 */
	TencentUnipayCallBack callBack = new TencentUnipayCallBack() {
		@Override
		public void OnResult(int resultCode, String resultMsg) {
			// A code that matches none of the branches below reaches no listener.
			if (resultCode == TencentUnipayGlobalInfo.RESULTCODE_SUCCESS)
			{
				Debug.w("-----------------paySuccess--------------");
				BuyComplete(GlucnIapManager.IAP_RESULT_SUCCESS, PRODUCT_ID);
			}
			else if(resultCode == TencentUnipayGlobalInfo.RESULTCODE_CANCEL)
			{
				BuyComplete(GlucnIapManager.IAP_RESULT_CANCELLED, PRODUCT_ID);
				Debug.w("payError");
			}
			else if(resultCode == TencentUnipayGlobalInfo.RESULTCODE_FAIL || resultCode == TencentUnipayGlobalInfo.RESULTCODE_TIMEOUT)
			{
				BuyComplete(GlucnIapManager.IAP_RESULT_FAILED, PRODUCT_ID);
				Debug.w("payError");
			}
			else if(resultCode == TencentUnipayGlobalInfo.RESULTCODE_UI)
			{
				Debug.w("-----------------payNow----------------");
			}
		}
	};
	
	
	TencentUnipayHEMobilepayCallBack heMobilepayCallBack= new TencentUnipayHEMobilepayCallBack()
	{
		@Override
		public void onResult(int rst, String billingIndex,Object arg)
		{
			// 1 is success and 2 is failure. Every other value, 0 included, is reported as a
			// cancel.
			switch(rst){
			case 1:
				BuyComplete(GlucnIapManager.IAP_RESULT_SUCCESS, PRODUCT_ID);
				break;
			case 2:
				BuyComplete(GlucnIapManager.IAP_RESULT_FAILED, PRODUCT_ID);
				break;				
			default:
				BuyComplete(GlucnIapManager.IAP_RESULT_CANCELLED, PRODUCT_ID);
				break;
			}
		}
	};
	
	TencentUnipayMMMobilepayCallBack mmMobilepayCallBack= new TencentUnipayMMMobilepayCallBack()
	{

		@Override
		public void onInitFinish(String msg) {
		}

		@Override
		public void onBillingFinish(int code, HashMap result, String msg) {
			Debug.w("---------------------MMCallBack-------------------------------");
			String strMsg = "订购结果：订购成功";
			// 1001: purchase succeeded, 1214: purchase cancelled
			switch(code){
			case 1001:
				// A 1001 with a null result map reports nothing to listeners. With a map, Paycode
				// and TradeID are only logged, and success is reported whether or not they are
				// present.
				if(null != result){
					String Paycode = (String)result.get("Paycode");
					if(null != Paycode && Paycode.trim().length() != 0){
						strMsg = strMsg + ",Paycode:" + Paycode;
						Debug.w("MMPay result:"+strMsg);
					}
					String tradeid = (String)result.get("TradeID");
					if(null != tradeid && tradeid.trim().length() != 0){
						strMsg = strMsg + ",tradeid:" + tradeid;
						Debug.w("MMPay result:"+strMsg);
					}							
					BuyComplete(GlucnIapManager.IAP_RESULT_SUCCESS, PRODUCT_ID);
				}
					break;
			case 1214:
				BuyComplete(GlucnIapManager.IAP_RESULT_CANCELLED, PRODUCT_ID);
				strMsg = "订购结果：" + msg;
				Debug.w("MMPay result:"+strMsg);
				break;
			// Any other code is reported as a failure, and the SDK message is logged.
			default:
				strMsg = "订购结果：" + msg;
				Debug.w("MMPay result:"+strMsg);
				BuyComplete(GlucnIapManager.IAP_RESULT_FAILED, PRODUCT_ID);
			}			
			
		}};	
}
