/*
 * Writes messages to Android's log under the tag AGlucnTools, at debug, warning or error level.
 */
package com.nordanix.plugins.glucn.AGlucnTools.Utils;

import android.util.Log;

public class Debug
{
  private static final String TAG = "AGlucnTools";

  public static void d(String message)
  {
    Log.d(TAG, message);
  }

  public static void w(String message)
  {
    Log.w(TAG, message);
  }

  public static void e(String message)
  {
    Log.e(TAG, message);
  }
}
