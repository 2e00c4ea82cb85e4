// Stand-in for the Facebook Audience Network glue: it shows no ad, it logs (android.util.Log, tag
// "Facebook") each placement it was asked to show.
package com.nordanix.plugins.aads.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookAds {
    private static final String TAG = "Facebook";

    public static void broadcastShow(Context context, String placement) {
        Log.i(TAG, "show placement " + placement);
    }
}
