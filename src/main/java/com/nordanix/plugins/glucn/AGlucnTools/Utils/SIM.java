/*
 * Picks one id for the device: the telephony id when it can be read and is non-empty, otherwise
 * the secure-settings ANDROID_ID.
 */
package com.nordanix.plugins.glucn.AGlucnTools.Utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SIM
{
  /**
   * The telephony device id where the platform gives it (READ_PHONE_STATE, before Android 10),
   * else Settings.Secure.ANDROID_ID.
   */
  public static String GetDeviceId(Context context)
  {
    try
    {
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = (tm != null) ? tm.getDeviceId() : null;
      if (!StringUtils.IsNullOrEmpty(deviceId))
      {
        return deviceId;
      }
    }
    catch (SecurityException e)
    {
      // A refused telephony id is expected, so it is logged only at debug level and the ANDROID_ID
      // fallback below is used.
      Debug.d("SIM.GetDeviceId: Telephony device id not available. Detail: " + e.toString());
    }

    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
