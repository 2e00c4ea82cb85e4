// Stand-in for the Tapjoy ad network's glue (offer wall and interstitials): it shows no ad, it logs
// (android.util.Log, tag "Tapjoy") each request it was asked to show.
package com.nordanix.plugins.aads.tapjoy;

import android.util.Log;

public class TapjoyGlu {
    private static final String TAG = "Tapjoy";

    public static void launch() {
        Log.i(TAG, "launch offer wall");
    }

    public static void show(String placement) {
        Log.i(TAG, "show placement " + placement);
    }
}
