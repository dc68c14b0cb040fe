/*
 * Starts the app under Robolectric and keeps it running. launch creates MainActivity, builds the
 * service that the activity asked to start, then waits for the static MyServ.isinitiated flag. get
 * reads a query from the running server as UTF-8 text. start then runs the main looper until a
 * deadline.
 */
package dev.velnero.dss.app;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import dss_core.HTML5.DSSServerNanolet;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

//the app's start (see README); the tests launch it the same way, once a JVM (the port is fixed)
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static MyServ launch(boolean telephony) throws InterruptedException {
        shadowOf(getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
        Robolectric.buildActivity(MainActivity.class).create();
        MyServ service = Robolectric.buildService(MyServ.class, shadowOf(getApplication()).getNextStartedService()).create().get();
        // Polls at most 600 times at 50 ms, about 30 seconds, and returns the service whether or
        // not the flag was set.
        for (int i = 0; i < 600 && !MyServ.isinitiated; i++) Thread.sleep(50);
        return service;
    }

    static String get(String query) throws Exception {
        try (InputStream in = new URL(DSSServerNanolet.contextURL + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    //keeps the server up for -Dminutes, printing each toast and each activity that the app opens
    @Test
    public void start() throws Exception {
        launch(true);
        // The default of 10 minutes gives 600000 ms, and fractions work: 0.5 gives 30000.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("minutes", "10")) * 60000);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // toasts takes the current count after each pass, so a pass prints only when a toast
        // appeared during it.
        for (int toasts = 0; System.currentTimeMillis() < end; toasts = ShadowToast.shownToastCount()) {
            // Sleeping while idle avoids a busy spin; otherwise one posted task runs per pass.
            if (looper.isIdle()) Thread.sleep(100); else looper.runOneTask();
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Drains every activity started since the last pass, not just one.
            for (Intent opened; (opened = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("opens: " + opened.getAction() + " " + opened.getData());
            }
        }
    }
}
