package com.nordanix.plugins.glucn.AGlucnTools.Utils;

public class Constants
{
  /**
   * The Unity game object that receives the library's callbacks (OnDeliverGift, OnBuyComplete,
   * ...).
   */
  public static final String UnityCallbackGameObjectName = "AGlucnTools";
}
