/*
 * Robolectric checks of the app shell: launching brings up the server with its foreground notice
 * and opens the browser on contextURL, MainActivity opens it again, commands reach the model, and
 * destroying MyServ clears its running flag.
 */
package dev.velnero.dss.app;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import dev.velnero.newch.app.R;
import dss_core.HTML5.DSSServerNanolet;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launchStartsServerAndOpensBrowserThere() throws Exception {
        // Each run gets a fresh temp folder, set before launch because main_ reads java.io.tmpdir
        // into realPath.
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("newch").toString());
        MyServ service = StartApp.launch(false);
        assertEquals(MyServ.waitingText, ShadowToast.getTextOfLatestToast());
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals(DSSServerNanolet.contextURL, notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_logosmall, notice.getSmallIcon().getResId());
        // The first pass sees the browser opened after launch; creating MainActivity then opens it
        // again for the second pass.
        for (int launch = 0; launch < 2; launch++) {
            Intent browser = shadowOf(getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + DSSServerNanolet.contextURL, browser.getAction() + " " + browser.getDataString());
            Robolectric.buildActivity(MainActivity.class).create();
        }
        //no telephony here
        assertEquals("No SMS can be sent on this device\n", StartApp.get("?type=cmd&cmd=sms&phone=123"));
    }

    @Test
    public void destroyToastsAndStopsRunning() {
        // The flag is set first, so the false afterwards shows that destroy cleared it.
        MyServ.isrunning = true;
        Robolectric.buildService(MyServ.class).destroy();
        assertEquals("Service Destroyed", ShadowToast.getTextOfLatestToast());
        assertFalse(MyServ.isrunning);
    }
}
