/*
 * Init only sets a one-time flag and returns true on every call; no other code here reads the
 * flag.
 */
package com.nordanix.plugins.glucn.AGlucnTools;

import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;

public class AGTSocial
{
  private static boolean   initCalled         = false;

  
  // ============== Public Operations ==============
  
  public static boolean Init()
  {
    if (initCalled) 
    {
      Debug.d("AGTSocial.Init: Already inited, skipping.");
      return true;       
    }
    initCalled = true;
    
    return true;
  }
  
}
