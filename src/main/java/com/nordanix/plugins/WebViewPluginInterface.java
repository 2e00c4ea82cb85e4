/*
 * Forwards each message from web page JavaScript to Unity as a CallFromJS message sent to the
 * stored game object.
 */
package com.nordanix.plugins;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface {
    private String mGameObject;

    public WebViewPluginInterface(String gameObject) {
        mGameObject = gameObject;
    }

    @JavascriptInterface
    public void call(String message) {
        UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", message);
    }

}
