/*
 * Bridges Unity to a payment SDK chosen at runtime. Init either uses a named SDK or auto-detects
 * one, creates it through GlucnIapManager and registers a listener that forwards purchase and exit
 * events to Unity. The SDK is then initialized at once, or, if it needs extra data, Unity is asked
 * for that data and SetExtraIapData finishes the setup. Later calls such as BuyProduct post their
 * work to the main thread through the shared handler and use the iap instance created by Init.
 */
package com.nordanix.plugins.glucn.AGlucnTools;

import android.app.Activity;
import android.os.Handler;

import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapManager;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.IGlucnIapListener;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Constants;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.SDK;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.StringUtils;
import com.unity3d.player.UnityPlayer;

public class AGTIap
{
  /**
   * Created by Init and used by every later operation; it stays null if Init fails before
   * CreateInstance succeeds.
   */
  private static GlucnIapBase iap;
  
  /**
   * Name reported by the created instance, which can differ from the requested name; it is what
   * OnIapInitialized sends to Unity.
   */
  private static String runtimeIapSdk;
  
  private static boolean initCalled = false;
  
  private static final String IAP_STRATEGY_AUTODETECT = "autodetect";
  private static final String IAP_STRATEGY_SPECIFIED = "specified";

  /**
   * Bound to the main looper of the activity current at class load; SDK calls and Unity messages
   * are posted through it.
   */
  private final static Handler handler = new Handler(GetGameActivity().getMainLooper());

  
  // ============== Public Operations ==============
  public static boolean Init(String generalStrategy, String specifiedSdkName, String simSdkMapStr)
  {
    // initCalled is set only at the end, so an Init that returns false or throws can be retried,
    // though a retry may register another listener.
    if (initCalled) 
    {
      Debug.d("AGTIap.Init: Already inited, skipping.");
      return true;
    }
    
    {
      if (generalStrategy == null || specifiedSdkName == null)
      {
        Debug.e("AGTIap.Init: Argument null.");
        return false;
      }
    }
    
    {
      Activity gameActivity = GetGameActivity();

       if (gameActivity == null)
      {
        Debug.e("AGTIap.Init: Game activity is null.");
        return false;
      }
    }
    
    String decidedSdkName;
    {
      // The strategy must match one of the two constants exactly (case-sensitive); an unknown
      // strategy or an empty decided name throws instead of returning false.
      if (generalStrategy.equals(IAP_STRATEGY_SPECIFIED))
      {
        decidedSdkName = specifiedSdkName;
      }
      else if (generalStrategy.equals(IAP_STRATEGY_AUTODETECT))
      {
        {
          decidedSdkName = SDK.AutoDetectIapSdk(GetGameActivity());
        }        
      }
      else
      {
        throw new RuntimeException("AGTIap.Init: Unrecognized IAP strategy. This should never get hit.");
      }
      
      if (StringUtils.IsNullOrEmpty(decidedSdkName))
      {
        throw new RuntimeException("AGTIap.Init: Decided IAP SDK is null.");      
      }
    }
    
    {
      iap = GlucnIapManager.CreateInstance(decidedSdkName);
      if (iap == null)
      {
        Debug.e("AGTIap.Init: Failed instantiating IAP instance. Decided sdk = '" + decidedSdkName + "'.");        
        return false;
      }
    }

    {
      // An empty runtime name aborts Init even though the instance was created.
      runtimeIapSdk = iap.GetSdkName();
      if (StringUtils.IsNullOrEmpty(runtimeIapSdk))
      {
        Debug.e("AGTIap.Init: Failed tp get runtime IAP SDK's name.");        
        return false;
      }
    }
  
    {
      GlucnIapManager.RegisterIapListener(new IGlucnIapListener() 
      {
        @Override
        public void OnPurchaseResult(int resultCode, String productId)
        {
          // A null productId is sent as "" so the packed string always carries two fields.
          UnityOnBuyCompleteCallback(resultCode, (productId == null ? "" : productId));
        }
        
        @Override
        public void OnSdkExitConfirmed()
        {
          UnityOnSdkExitConfirmedCallback();
        }
      });
    }

    {
      // Either path returns true; in the second, the SDK stays uninitialized until Unity answers
      // with SetExtraIapData.
      if (!iap.IsSdkRequiresExtraData())
      {
        InitializeIAP();
      }
      else
      {
        UnityOnAquireExtraIapDataCallback(decidedSdkName);
      }  
    }
    
    // Set even when initialization is waiting on extra data, so a second Init will not ask Unity
    // again.
    initCalled = true;
    return true;
  }
  
  public static void SetExtraIapData(String packedParams)
  {
    {
      if (StringUtils.IsNullOrEmpty(packedParams))
      {
        Debug.w("AGTIap.SetExtraIapData: Incoming packedParams is null or empty.");
        Debug.w("AGTIap.SetExtraIapData: Do nothing and return.");
        return;
      }
    }
    
    {
      if (iap == null)
      {
        Debug.w("AGTIap.SetExtraIapData: iap is null, this may due to that AGTIap.Init was not successful or has not been called.");
        Debug.w("AGTIap.SetExtraIapData: Do nothing and return.");
        return;
      }
    }
    
    {
      final String KV_SEPARATOR = ";";
      
      // Items are split on ";" with the flag true, then each item is split again on ";" with it
      // false and must give exactly two parts.
      String[] kvItems = StringUtils.UnpackParamsString(packedParams, KV_SEPARATOR, true);
      if (kvItems == null || kvItems.length == 0)
      {
        Debug.w("AGTIap.SetExtraIapData: Could not resolve packed params string '" + packedParams + "'.");
        Debug.w("AGTIap.SetExtraIapData: Do nothing and return.");
        return;
      }
      
      for (String kvStr: kvItems)
      {
        final String kv[] = StringUtils.UnpackParamsString(kvStr, KV_SEPARATOR, false);
        // One bad item aborts before InitializeIAP, but keys from items already processed stay set
        // on iap.
        if (kv == null || kv.length != 2)
        {
          Debug.w("AGTIap.SetExtraIapData: Could not resolve param string '" + kvStr + "'.");
          Debug.w("AGTIap.SetExtraIapData: iap will not be initialized.");
          return;
        }
        
        final String key = kv[0];
        final String value = kv[1];
        
        iap.SetExtra(key, value);
      }
    }
    
    // Runs only after every pair was applied, so the SDK starts with its full extra data.
    InitializeIAP();
  }
  
  public static String GetRuntimeIapSdk()
  {
    // Null until Init reaches the runtime-name step.
    return runtimeIapSdk;
  }
  
  public static void BuyProduct(String productId, String productName, String paramsStr)
  {
    final String productIdForInnerClass = productId;
    final String productNameForInnerClass = productName;
    // The extra parameters are split on ";"; a null result drops the purchase before anything is
    // posted.
    final String[] unpackedParams = StringUtils.UnpackParamsString(paramsStr, ";", false);
    {
      if (unpackedParams == null)
      {
        Debug.w("AGTIap.BuyProduct: unpackedParams is null.");
        return;
      }    
    }
    
    // The purchase runs on the main thread, with the activity looked up at run time instead of at
    // call time.
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        iap.BuyProduct(GetGameActivity(), productIdForInnerClass, productNameForInnerClass, unpackedParams);
      }
     });     
  }

  public static boolean SdkIsExitSupported()
  {
    // Unlike the other SDK calls, this and SdkIsSoundEnabled run directly on the caller's thread.
    return iap.SdkIsExitSupported();
  }
  
  public static boolean SdkIsSoundEnabled()
  {
    return iap.SdkIsSoundEnabled();
  }

  public static void SdkViewMoreGame()
  {
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        iap.SdkViewMoreGame(GetGameActivity()); 
      }
     });     
    
  }
  
  public static void SdkExitGame()
  {
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        iap.SdkExitGame(GetGameActivity());        
      }
     });     
  }
  
  
  // ============== Non-Public Helpers ==============
  private static void InitializeIAP()
  {
    // OnIapInitialized is sent only if iap.Init returns normally; any exception is logged and
    // swallowed, so Unity then gets no initialized message.
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        try
        {
          iap.Init(GetGameActivity());
          UnityOnIapInitializedCallback(runtimeIapSdk);
        }
        catch(Exception e)
        {
          Debug.e("AGTIap.Init: Exception caught.");
          Debug.e("AGTIap.Init: Detail: " + e.toString());
          e.printStackTrace();
        }
      }
     });
    
  }

  private static Activity GetGameActivity()
  {
    return UnityPlayer.currentActivity;
  }
  
  /**
   * Receives the decided name, not the runtime one, because the instance is still waiting for its
   * data.
   */
  private static void UnityOnAquireExtraIapDataCallback(String sdk)
  {
    final String sdkStr = sdk;
    
    if (StringUtils.IsNullOrEmpty(sdkStr))
    {
      Debug.e("AGTIap.UnityOnAquireExtraIapDataCallback: sdk is null or empty.");
      return;
    }

    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        Debug.d("AGTIap.UnityOnAquireExtraIapDataCallback: Calling Unity OnAquireExtraIapData callback.");
        UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnAquireExtraIapData", sdkStr);
      }
     });
  }
  
  private static void UnityOnIapInitializedCallback(String sdk)
  {
    final String sdkStr = sdk;
    
    if (StringUtils.IsNullOrEmpty(sdkStr))
    {
      Debug.e("AGTIap.UnityOnIapInitializedCallback: sdk is null or empty.");
      return;
    }
    
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        Debug.d("AGTIap.UnityOnIapInitializedCallback: Calling Unity OnIapInitialized callback.");
        UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnIapInitialized", sdkStr);
      }
     });    
  }
  
  private static void UnityOnBuyCompleteCallback(int resultCode, String productId)
  {
    final String packedParamsString;
    {
      // Result code first, product id second; for example code 0 and id "p1" give {"0", "p1"}
      // before packing with ";".
      String[] params = new String[]
                               {
        String.valueOf(resultCode),
        productId,
                               };
      
      final String KV_SEPARATOR = ";";
      
      packedParamsString = StringUtils.PackParamsString(params, KV_SEPARATOR, false);
      if (packedParamsString == null)
      {
        Debug.e("AGTIap.UnityOnBuyCompleteCallback: packedParamsString is null.");
        return;
      }
    }
    
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        Debug.d("AGTIap.UnityOnBuyCompleteCallback: Calling Unity OnBuyComplete callback.");
        UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnBuyComplete", packedParamsString);
      }
    });
  }
  

  private static void UnityOnSdkExitConfirmedCallback()
  {
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        Debug.d("AGTIap.UnityOnBuyCompleteCallback: Calling Unity OnSdkExitConfirmed callback.");
        // Passes null as the message argument, since this event carries no data.
        UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnSdkExitConfirmed", null);
      }
    });
  }
  
}
