/*
 * Checks that WebViewPluginInterface passes a page's call to Unity as a CallFromJS message on the
 * game object given to its constructor, and that call carries the JavascriptInterface annotation a
 * WebView needs before a page can reach it.
 */
package com.nordanix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginInterfaceTest {

    @Test
    public void callReachesUnityAsCallFromJsOnTheGivenGameObject() {
        // UnityPlayer.messages is static and shared across tests, so it is cleared first to make
        // index 0 this call's message.
        UnityPlayer.messages.clear();
        new WebViewPluginInterface("WebView").call("clicked");
        assertEquals("WebView CallFromJS clicked", UnityPlayer.messages.get(0));
    }

    @Test
    public void callIsReachableFromAPage() throws Exception {
        assertNotNull(WebViewPluginInterface.class.getMethod("call", String.class).getAnnotation(JavascriptInterface.class));
    }
}
