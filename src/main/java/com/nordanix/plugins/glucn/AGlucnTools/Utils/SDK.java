package com.nordanix.plugins.glucn.AGlucnTools.Utils;

import android.content.Context;

import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT.GlucnIap_TENCENT;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;

public class SDK
{
  /**
   * The IAP SDK for the device's SIM: "Tencent" (GlucnIap_TENCENT, which serves China Mobile,
   * Unicom and Telecom) for a SIM of one of the three, else null.
   */
  public static String AutoDetectIapSdk(Context context)
  {
    int operator = new TencentUnipayOperatorInfo(context).getOperator();
    if (operator == 0 || operator == 1 || operator == 2)
    {
      return GlucnIap_TENCENT.SDK_NAME;
    }

    Debug.w("SDK.AutoDetectIapSdk: No IAP SDK for the SIM's operator (" + operator + ").");
    return null;
  }
}
