/*
 * Exercises gifting end to end against a local gifting server. It seeds the device's ANDROID_ID
 * and one redeemable code, then calls Init with a proxy list whose first entry is a closed port.
 * It polls AGTGifting's private useProxy flag by reflection, then builds the activity started by
 * GiftRequest three times to redeem codes. The static toastsSeen is shared by redeem and drain, so
 * each toast prints once across all three screens; run sets it before the first redeem.
 */
package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nordanix.plugins.glucn.AGlucnTools.AGTGifting;
import com.nordanix.plugins.glucn.AGlucnTools.Gifting.GiftingActivity;
import com.nordanix.stubs.gifting.GiftingServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * Gifting: Init with the stand-in gifting server and a proxy list (a closed port, then the
 * stand-in), GiftRequest, then a player's code on the redeem screen, the same code again and an
 * empty one.
 */
public class ExampleGifting {

    public static void run(Activity game, Properties input) throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID,
                input.getProperty("gifting.androidId"));
        GiftingServer server = new GiftingServer();
        String code = input.getProperty("gifting.code");
        server.addCode(code, input.getProperty("gifting.gifts").split(","));
        int closedPort;
        // Binding port 0 gets a free port; closing the socket at once leaves a port that refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String proxies = "127.0.0.1;" + closedPort + ";;127.0.0.1;" + server.port();
        System.out.println("AGTGifting.Init(" + server.url() + ", " + proxies + "): "
                + AGTGifting.Init(server.url(), proxies));
        Field useProxy = AGTGifting.class.getDeclaredField("useProxy");
        useProxy.setAccessible(true);
        // Polls at most 100 times at 50 ms, about 5 s, and goes on even if the flag never turns
        // true.
        for (int i = 0; i < 100 && !useProxy.getBoolean(null); i++) {
            Thread.sleep(50);
        }

        AGTGifting.GiftRequest();
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("GiftRequest opens " + intent.getComponent().getShortClassName()
                + " with " + intent.getExtras());
        // Counts the toasts shown so far so that drain prints only those the redeem screens add.
        toastsSeen = ShadowToast.shownToastCount();
        redeem(intent, code);
        redeem(intent, code);
        redeem(intent, "");
        server.stop();
    }

    private static void redeem(Intent intent, String code) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(GiftingActivity.class, intent).setup().get();
        ViewGroup layout = screen.findViewById(android.R.id.content);
        // Relies on the screen's own layout being the content view's first child, with the code
        // field at index 0 and the confirm button at index 1.
        layout = (ViewGroup) layout.getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        System.out.println("Player enters '" + code + "' and confirms");
        layout.getChildAt(1).performClick();
        drain();
        // The screen may finish only after background work, so this waits up to 200 × 20 ms, about
        // 4 s, running main-thread tasks between sleeps.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            drain();
        }
        System.out.println("Redeem screen " + (screen.isFinishing() ? "closed" : "stays open"));
    }

    private static int toastsSeen;

    /** Runs the main thread's tasks one by one, printing each toast as it shows. */
    private static void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Checked before each task, so a toast from the previous task prints before the next
            // one runs; only the latest text is read, so two toasts from one task print as one
            // line.
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
    }
}
