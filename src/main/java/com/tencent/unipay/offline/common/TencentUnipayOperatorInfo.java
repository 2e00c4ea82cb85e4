package com.tencent.unipay.offline.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 运营商信息: the SIM's operator, from its operator code (MCC + MNC).
 */
public class TencentUnipayOperatorInfo {
	private Context context;

	public TencentUnipayOperatorInfo(Context context) {
		this.context = context;
	}

	/**
	 * 0 China Mobile, 1 China Telecom, 2 China Unicom; -1 when there is no ready SIM or its
	 * operator is none of the three.
	 */
	public int getOperator() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return -1;
		}
		String code = tm.getSimOperator();
		if (code == null) {
			return -1;
		}
		if (code.equals("46000") || code.equals("46002") || code.equals("46004") || code.equals("46007") || code.equals("46008")) {
			return 0;
		}
		if (code.equals("46003") || code.equals("46005") || code.equals("46011")) {
			return 1;
		}
		if (code.equals("46001") || code.equals("46006") || code.equals("46009")) {
			return 2;
		}
		return -1;
	}
}
