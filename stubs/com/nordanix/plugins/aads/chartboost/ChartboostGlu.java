// Stand-in for the Chartboost ad network's glue: it shows no ad, it logs (android.util.Log, tag
// "Chartboost") each placement it was asked to show.
package com.nordanix.plugins.aads.chartboost;

import android.util.Log;

public class ChartboostGlu {
    private static final String TAG = "Chartboost";

    public static void show(String placement) {
        Log.i(TAG, "show placement " + placement);
    }
}
