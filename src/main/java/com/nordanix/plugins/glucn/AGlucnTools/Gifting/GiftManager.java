package com.nordanix.plugins.glucn.AGlucnTools.Gifting;

import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;

import java.util.ArrayList;

public final class GiftManager
{
  private static final ArrayList<IGiftListener> giftListeners = new ArrayList<IGiftListener>();

  /**
   * Null is rejected. Registering the same listener twice keeps one entry.
   */
  public static void RegisterGiftListener(IGiftListener listener)
  {
    if (listener == null)
    {
      throw new NullPointerException("listener");
    }

    synchronized (giftListeners)
    {
      if (!giftListeners.contains(listener))
      {
        giftListeners.add(listener);
      }
    }
  }

  /**
   * Called by GiftingActivity, from its request thread, with the server's answer.
   */
  synchronized public static void OnGiftRequestResult(int resultNum, String[] gifts)
  {
    synchronized (giftListeners)
    {
      if (giftListeners.size() == 0)
      {
        Debug.w("GiftManager.OnGiftRequestResult: No listener registered. This should never get hit.");
      }

      for (IGiftListener listener : giftListeners)
      {
        listener.OnGiftRequestResult(resultNum, gifts);
      }
    }
  }
}
