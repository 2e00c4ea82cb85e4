/*
 * Drives the plugins from a JVM the way a Unity game would. main runs the single JUnit test and
 * turns its outcome into the process exit status. run puts one Robolectric activity into
 * UnityPlayer.currentActivity before any plugin call, because ExampleAds' environment reads the
 * activity from there. Every later part gets that same activity and shares the main looper and
 * shadow state, so the parts run one after another in the order listed.
 */
package com.nordanix.plugins;

import android.app.Activity;

import com.nordanix.plugins.glucn.AGlucnTools.AGTMultiplaying;
import com.nordanix.plugins.glucn.AGlucnTools.AGTSocial;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The start: plays Unity's part under Robolectric. It starts an activity as the game's, calls the
 * library's static entry points with the input read from the file named by -Dexample.input, and
 * prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // Running through JUnit lets RobolectricTestRunner set up the Android environment; calling
        // run directly would leave no shadows in place.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 when the test passed, 1 when anything failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Properties input = new Properties();
        // example.input must be set: otherwise getProperty returns null, FileInputStream throws
        // NullPointerException and the test fails.
        try (InputStream in = new FileInputStream(System.getProperty("example.input"))) {
            input.load(in);
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first plugin call so that every entry point finds the game activity.
        UnityPlayer.currentActivity = game;

        System.out.println("AGTSocial.Init: " + AGTSocial.Init());
        System.out.println("AGTMultiplaying.Init: " + AGTMultiplaying.Init());
        new WebViewPluginInterface(input.getProperty("webview.gameObject"))
                .call(input.getProperty("webview.message"));
        ExampleAds.run(game, input);
        ExampleVideoAds.run(game, input);
        ExampleGifting.run(game, input);
        ExampleNotifications.run(game, input);
        ExamplePayments.run(game, input);
        ExampleDataReports.run(game, input);
        ExampleIap.run(game, input);
    }
}
