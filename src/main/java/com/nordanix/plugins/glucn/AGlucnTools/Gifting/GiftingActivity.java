/*
 * Builds a two-view form in code, then on confirm runs the redeem request on a new thread so the
 * network call never blocks the UI thread. That thread parses the raw answer and calls
 * GiftManager's listeners itself. Only after they return is finish posted back to the UI thread.
 * Every setting comes from the activity's intent, and nothing is kept between requests.
 */
package com.nordanix.plugins.glucn.AGlucnTools.Gifting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The redeem screen AGTGifting.GiftRequest opens: the player enters a code, the gifting server is
 * asked (through the HTTP proxy when the extras give one), the result goes to GiftManager and the
 * screen closes.
 */
public class GiftingActivity extends Activity
{
  /**
   * The intent extras Request reads: the base URL, the device id and the optional proxy host and
   * port.
   */
  private static final String KEY_GIFTING_SERVER_BASE_URL          = "GiftingServerBaseUrl";
  private static final String KEY_DEVICE_ID                        = "DeviceId";
  private static final String KEY_PROXY_ADDRESS                    = "ProxyAddress";
  private static final String KEY_PROXY_PORT                       = "ProxyPort";

  /**
   * The code listeners get when there is no answer or its first part is not a number.
   */
  private static final int RESULT_REQUEST_FAILED = -3;

  private EditText codeText;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    codeText = new EditText(this);
    codeText.setHint("兑换码");
    Button confirmButton = new Button(this);
    confirmButton.setText("确定");
    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        OnConfirm();
      }
    });
    layout.addView(codeText);
    layout.addView(confirmButton);
    setContentView(layout);
  }

  private void OnConfirm()
  {
    // Surrounding spaces are dropped, so a code of only spaces counts as empty and shows a toast
    // instead of a request.
    final String code = codeText.getText().toString().trim();
    if (StringUtils.IsNullOrEmpty(code))
    {
      Toast.makeText(this, "请输入兑换码", Toast.LENGTH_SHORT).show();
      return;
    }

    // Read here on the UI thread and handed to the worker, which only reads extras from it.
    final Intent intent = getIntent();
    new Thread()
    {
      @Override
      public void run()
      {
        String[] answer = Request(intent, code);
        int resultNum = RESULT_REQUEST_FAILED;
        // Stays empty unless the first part parses. Example: body "0;gemA;gemB" gives resultNum 0
        // and gifts {gemA, gemB}, while an empty body splits to {""}, parseInt fails and -3 with
        // no gifts is sent.
        String[] gifts = new String[0];
        if (answer != null)
        {
          try
          {
            resultNum = Integer.parseInt(answer[0].trim());
            gifts = Arrays.copyOfRange(answer, 1, answer.length);
          }
          catch (NumberFormatException e)
          {
            Debug.w("GiftingActivity: Unexpected answer '" + answer[0] + "'.");
          }
        }

        // Listeners run on this worker thread, so any UI work they do must be posted to the UI
        // thread.
        GiftManager.OnGiftRequestResult(resultNum, gifts);
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            finish();
          }
        });
      }
    }.start();
  }

  /**
   * Requests baseUrl?code=CODE&id=DEVICEID and returns the ";"-packed answer unpacked, or null
   * when the request fails.
   */
  private static String[] Request(Intent intent, String code)
  {
    try
    {
      // A missing base URL makes the string start with "null", so new URL throws
      // MalformedURLException, an IOException caught below; a missing device id is sent as the
      // text "null".
      String urlString = intent.getStringExtra(KEY_GIFTING_SERVER_BASE_URL)
          + String.format("?code=%s&id=%s", URLEncoder.encode(code, "UTF-8"),
              URLEncoder.encode(String.valueOf(intent.getStringExtra(KEY_DEVICE_ID)), "UTF-8"));
      URL url = new URL(urlString);

      String proxyAddress = intent.getStringExtra(KEY_PROXY_ADDRESS);
      HttpURLConnection conn;
      if (StringUtils.IsNullOrEmpty(proxyAddress))
      {
        conn = (HttpURLConnection)url.openConnection();
      }
      else
      {
        // The port defaults to 80 when absent; a port outside 0 to 65535 makes InetSocketAddress
        // throw IllegalArgumentException, caught below.
        int proxyPort = intent.getIntExtra(KEY_PROXY_PORT, 80);
        conn = (HttpURLConnection)url.openConnection(
            new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort)));
      }

      try
      {
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setUseCaches(false);
        // getResponseCode performs the connect and request, so the 10-second connect and read
        // timeouts apply from here.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
          Debug.w("GiftingActivity.Request: HTTP " + conn.getResponseCode() + " from '" + urlString + "'.");
          return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        byte[] buffer = new byte[1024];
        // The whole body is gathered in memory before it is decoded as UTF-8 and split on ";".
        for (int n; (n = in.read(buffer)) > 0; )
        {
          out.write(buffer, 0, n);
        }
        in.close();
        return StringUtils.UnpackParamsString(out.toString("UTF-8"), ";", false);
      }
      finally
      {
        conn.disconnect();
      }
    }
    catch (IOException e)
    {
      Debug.w("GiftingActivity.Request: Request failed. Detail: " + e.toString());
    }
    catch (IllegalArgumentException e)
    {
      Debug.w("GiftingActivity.Request: Bad proxy setting. Detail: " + e.toString());
    }
    return null;
  }
}
