/*
 * Bridges a Unity game to a gift-code redemption screen. Init stores the redemption server base
 * URL, registers one listener that turns result codes into toasts and Unity messages, and may
 * start a background probe for a working HTTP proxy. GiftRequest then opens GiftingActivity with
 * the base URL, a device id and, once the probe has succeeded, the proxy address and port as
 * extras. All toasts and Unity messages go through the shared main-thread handler, so they run in
 * the order they were posted.
 */
package com.nordanix.plugins.glucn.AGlucnTools;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.nordanix.plugins.glucn.AGlucnTools.Gifting.GiftManager;
import com.nordanix.plugins.glucn.AGlucnTools.Gifting.GiftingActivity;
import com.nordanix.plugins.glucn.AGlucnTools.Gifting.IGiftListener;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Constants;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.SIM;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.StringUtils;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

public class AGTGifting
{
  /**
   * Bound to the main looper of the activity that is current when the class loads; every toast and
   * Unity message in this class is posted through it.
   */
  static Handler handler = new Handler(GetGameActivity().getMainLooper());
  
  private static boolean   initCalled       = false;
  /**
   * Set once by a successful Init; GiftRequest passes it on as an extra and FindOptimalProxy
   * builds its probe URL from it.
   */
  private static String    giftingServerBaseUrl;
  /**
   * useProxy, proxyAddress and proxyPort keep their defaults until FindOptimalProxy finds a
   * reachable proxy, so a GiftRequest made before the probe succeeds sends no proxy extras.
   * useProxy is volatile and set last, so a request that sees it true sees the probe's address.
   */
  private static volatile boolean useProxy  = false;
  private static String    proxyAddress;
  private static int       proxyPort;

  private static final String KEY_GIFTING_SERVER_BASE_URL          = "GiftingServerBaseUrl";
  private static final String KEY_DEVICE_ID                        = "DeviceId";
  private static final String KEY_PROXY_ADDRESS                    = "ProxyAddress";
  private static final String KEY_PROXY_PORT                       = "ProxyPort";
   
  
  // ============== Public Operations ==============
  public static boolean Init(String baseUrl, String proxyListString)
  {
    {
      // Only the first call with a base URL does any work; every later call returns true at once.
      if (initCalled) 
      {
        Debug.d("AGTGifting.Init: Already inited, skipping.");
        return true;       
      }
    }
  
    {
      // initCalled is set only after this check passes, so a call with an empty baseUrl leaves the
      // class uninitialized and a later call can still succeed.
      if (StringUtils.IsNullOrEmpty(baseUrl))
      {
        Debug.e("AGTGifting.Init: baseUrl is null or empty.");
        return false;
      }

      giftingServerBaseUrl = baseUrl;
      initCalled = true;
    }
   
    {
      // Reached at most once, because initCalled now blocks later calls, so only one listener is
      // ever registered from here.
      GiftManager.RegisterGiftListener(new IGiftListener() 
      {
        @Override
        public void OnGiftRequestResult(int resultNum, String[] gifts)
        {
          // Code 0 shows two toasts and delivers the gifts; -1, -2 and -3 each show a specific
          // reason and then a failure toast; any other code is ignored with no feedback.
          switch (resultNum)
          {
          case 0:
            ShowMessage("兑换码有效");
            ShowMessage("兑换成功");
            CallUnityCallback(gifts);
            break;
            
          case -1:
            ShowMessage("兑换码已被使用");
            ShowMessage("兑换失败");
            break;
            
          case -2:
            ShowMessage("兑换码无效");
            ShowMessage("兑换失败");
            break;

          case -3:
            ShowMessage("未知错误");
            ShowMessage("兑换失败");
            break;

          default:
            break;
          }
        }
        
        // Posted to the main thread because a Toast must be created on a thread with a Looper, and
        // the result may arrive on another thread.
        private void ShowMessage(final String msg)
        {
          handler.post(new Runnable() 
          {
            @Override
            public void run()
            {
              Toast.makeText(GetGameActivity(), msg, Toast.LENGTH_SHORT).show();
            }
          });
        }
        
        // Each gift ends up posted to the handler a second time by UnityOnDeliverGiftCallback;
        // both posts use one looper, so gifts reach Unity in array order.
        private void CallUnityCallback(final String[] gifts)
        {
          handler.post(new Runnable() 
          {
            @Override
            public void run()
            {
              if (gifts == null || gifts.length == 0)
              {
                Debug.w("AGTGifting.CallUnityCallback: gifts is null or contains no item. This should not get hit.");
                return;
              }
              
              for (String gift: gifts)
              {
                UnityOnDeliverGiftCallback(gift);
              }
            }
          });
        }
      });
    }
    
    final String proxyListStr = proxyListString;
    {
        // With no list, no probe runs and useProxy stays false, so GiftRequest never adds proxy
        // extras.
        if (StringUtils.IsNullOrEmpty(proxyListStr))
        {
          Debug.d("GiftingActivity.onCreate: Proxy list not found. Will not use proxy except proxy from system settings.");
        }
        else
        {
          // FindOptimalProxy() may take a while to complete. Need an extra thread..
          new Thread()
          {
            @Override
            public void run() 
            {
              FindOptimalProxy(proxyListStr);          
            }
          }.start(); 
        }
    }    
    
    return true;
  }
  
  public static void GiftRequest()
  {
    {
      // GetGameActivity can return null, for example when Unity has no current activity; the
      // request is then dropped with only a log.
      final Activity gameActivity = GetGameActivity();
      if (gameActivity == null)
      {
        Debug.e("AGTGifting.GiftRequest: gameActivity is null.");
        return;
      }
  
      Intent intent = new Intent();
      intent.setClass(gameActivity, GiftingActivity.class);
    
      {
        intent.putExtra(KEY_GIFTING_SERVER_BASE_URL, giftingServerBaseUrl);
      }
      
      {
        intent.putExtra(KEY_DEVICE_ID, SIM.GetDeviceId(gameActivity));
      }
      
      // Reads the volatile flag once; proxy extras are added only after a probe in
      // FindOptimalProxy has succeeded.
      if (useProxy)
      {
        if (StringUtils.IsNullOrEmpty(proxyAddress))
        {
          Debug.e("AGTGifting.GiftRequest: About to use proxy, but proxyAddress is null or empty.");
        }
        
        // The fallback is written back to the static field, so later requests also send port 80
        // without logging again.
        if (proxyPort <= 0)
        {
          proxyPort = 80;
          Debug.e("AGTGifting.GiftRequest: About to use proxy, but proxyPort is invalid. Assuming '" + proxyPort + "'.");
        }
  
        intent.putExtra(KEY_PROXY_ADDRESS, proxyAddress);
        intent.putExtra(KEY_PROXY_PORT, proxyPort);
      }
      
      gameActivity.startActivity(intent);
    }
  }
  
  /**
   * Runs on the background thread started by Init. It parses the list, then probes each entry in
   * list order and keeps the first one that connects; if none does, the proxy fields are left
   * untouched.
   */
  private static void FindOptimalProxy(String proxyListStr)
  {
    ArrayList<GiftingServerProxySettings> proxySettingsList = new ArrayList<GiftingServerProxySettings>();
    {
      // Entries are separated by ";;" and each entry is "address;port", so
      // "hostA;8080;;hostB;3128" yields two candidates.
      String[] proxySettingsStrs = StringUtils.UnpackParamsString(proxyListStr, ";;", false);
      if (proxySettingsStrs == null || proxySettingsStrs.length == 0)
      {
        Debug.w("AGTGifting.FindOptimalProxy: Found proxy list string, but failed to resolve. proxyListStr = " + proxyListStr);
        return;
      }
  
      {
        for (String proxySettingsStr: proxySettingsStrs)
        {
          String[] kv = StringUtils.UnpackParamsString(proxySettingsStr, ";", false);
          // Any entry that does not split into exactly two parts is logged and left out.
          if (kv != null && kv.length == 2)
          {
            try
            {
              String address = kv[0];
              // A non-numeric port makes parseInt throw NumberFormatException, a subclass of
              // IllegalArgumentException, and an empty address makes the constructor throw; the
              // catch below skips both.
              Integer port = Integer.parseInt(kv[1]);
              proxySettingsList.add(new GiftingServerProxySettings(address, port));
            }
            catch (IllegalArgumentException e)
            {
              // The exception thrown means that a bad setting is found and will be skipped.
            }
          }
          else
          {
            Debug.d("AGTGifting.FindOptimalProxy: Could not resolve proxy setting: '" + proxySettingsStr + "'.");
          }
        }
  
        Debug.d("AGTGifting.FindOptimalProxy: Successfully resolved " + proxySettingsList.size() + " proxy setting(s)");
        
        // With no usable entry there is nothing to probe, so useProxy stays false.
        if (proxySettingsList.size() == 0) return;
      }
    }    
    
    {
      // Work on the testing URL.
      final URL url;
      {
        // Dummy code and id, only used to test whether the server is reachable.
        String code = "00001";
        String id = "ABCDE";
        
        // The query is appended to the base URL as-is, so base "…/gift" becomes
        // "…/gift?code=00001&id=ABCDE".
        String urlString = giftingServerBaseUrl + String.format("?code=%s&id=%s", code, id);
        Debug.d("AGTGifting.FindOptimalProxy: Testing URL = '" + urlString + "'.");
        
        try
        {
          url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
          Debug.w("AGTGifting.FindOptimalProxy: Malformed testing URL '" + urlString + "'.");
          Debug.w("AGTGifting.FindOptimalProxy: Check gifting server base URL to ensure that the URL is correct.");
          return;
        }
      }
      
      // The first proxy that connects wins and the loop stops; the entries after it are never
      // tried.
      for (GiftingServerProxySettings proxySettings: proxySettingsList)
      {
        final String address = proxySettings.proxyAddress;
        final int port = proxySettings.proxyPort;
        
        try
        {
          // InetSocketAddress throws IllegalArgumentException for a port outside 0–65535, which is
          // caught below like a failed connect.
          Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address, port));
          HttpURLConnection conn = (HttpURLConnection)url.openConnection(proxy);
          {
            // Only the connect phase is bounded, to 2000 ms; connect() opens the connection and no
            // response is read, so success means the TCP connect worked.
            conn.setConnectTimeout(2000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
          }
          conn.disconnect();

          // At this point it's safe to assume that we succeeded.
          {
            proxyAddress = address;
            proxyPort = port;
            useProxy = true;
            
            Debug.d("AGTGifting.FindOptimalProxy: Using proxy address = '" + proxySettings.proxyAddress + "', port = '" + port + "'.");
            break;
          }
        }
        catch(IllegalArgumentException e)
        {
          // Each of the three failure kinds only logs, and the loop moves on to the next entry.
          Debug.d("AGTGifting.FindOptimalProxy: Testing proxy failed with address = '" + proxySettings.proxyAddress + "', port = '" + port + "'.");
          Debug.d("AGTGifting.FindOptimalProxy: Detail: " + e.toString());
        }
        catch (IOException e)
        {
          Debug.d("AGTGifting.FindOptimalProxy: Testing proxy failed with address = '" + proxySettings.proxyAddress + "', port = '" + port + "'.");
          Debug.d("AGTGifting.FindOptimalProxy: Detail: " + e.toString());
        }
        catch(UnsupportedOperationException e)
        {
          Debug.d("AGTGifting.FindOptimalProxy: Testing proxy failed with address = '" + proxySettings.proxyAddress + "', port = '" + port + "'.");
          Debug.d("AGTGifting.FindOptimalProxy: Detail: " + e.toString());
        }      
      }
    }
  }
  
  
  // ============== Non-Public Helpers ==============
  
  static Activity GetGameActivity()
  {
    // Unity's static current activity; it may be null, and callers such as GiftRequest check for
    // that.
    return UnityPlayer.currentActivity;
  }
  
  static void UnityOnDeliverGiftCallback(final String gift)
  {
    // Sends the gift string to the Unity object named by Constants.UnityCallbackGameObjectName,
    // invoking its OnDeliverGift method on the main thread.
    handler.post(new Runnable() 
    {
      @Override
      public void run()
      {
        Debug.d("AGTIap.UnityOnBuyCompleteCallback: Calling Unity OnDeliverGift callback.");
        UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnDeliverGift", gift);
      }
    });        
  }
  
  // ============== Classes ==============
  private static final class GiftingServerProxySettings
  {
    public final String proxyAddress;
    public final int proxyPort;
  
    public GiftingServerProxySettings(String proxyAddress, Integer proxyPort)
    {
      if (StringUtils.IsNullOrEmpty(proxyAddress))
      {
        throw new IllegalArgumentException("proxyAdderss can't be null or empty.");
      }
  
      this.proxyAddress = proxyAddress;
      // A null port falls back to 80; FindOptimalProxy always passes a boxed parsed int, so that
      // fallback applies only to other callers.
      this.proxyPort = (proxyPort != null) ? proxyPort : DEFAULT_PORT;
    }
  
    private static final int DEFAULT_PORT  = 80;
  }  
  
}
