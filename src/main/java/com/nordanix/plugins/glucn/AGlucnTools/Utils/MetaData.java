package com.nordanix.plugins.glucn.AGlucnTools.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaData
{
  public static String GetValue(Context context, String key)
  {
    return GetValue(context, key, null);
  }

  /**
   * The application's manifest meta-data named key, as text (a value that reads as a number is
   * stored as one), or defaultValue when it is absent.
   */
  public static String GetValue(Context context, String key, String defaultValue)
  {
    try
    {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Object value = (info.metaData != null) ? info.metaData.get(key) : null;
      if (value != null)
      {
        return String.valueOf(value);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Debug.w("MetaData.GetValue: Application info not found. Detail: " + e.toString());
    }

    return defaultValue;
  }
}
