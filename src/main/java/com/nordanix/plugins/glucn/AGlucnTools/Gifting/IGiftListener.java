package com.nordanix.plugins.glucn.AGlucnTools.Gifting;

public interface IGiftListener
{
  /**
   * resultNum: 0 redeemed, -1 code already used, -2 invalid code, -3 request failed. gifts holds
   * the gifts the server gave (empty unless redeemed).
   */
  public void OnGiftRequestResult(int resultNum, String[] gifts);
}
