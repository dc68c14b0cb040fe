/*
 * Runs the launched app with telephony and checks the form page, geotagged reports over a
 * kept-alive connection, the entries stored in the background, and the SMS app opened with the
 * report text.
 */
package dev.velnero.dss.app;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import dss_core.HTML5.DSSServerNanolet;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    @Test
    public void formSubmissionsAnswerGeotaggedReportsAndSmsOpensMessages() throws Exception {
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("newch").toString());
        MyServ service = StartApp.launch(true);
        String query = "?type=sub&curNM_FertMatch=on&ssnm_verifiedGrowingEnv=on&region=Hebei";
        // An empty query has no type, so the form page is returned.
        assertTrue(StartApp.get("").contains("value=\"sub\""));
        // Before any location is known, the geotag cells show ---.
        assertTrue(StartApp.get(query).contains("<td>---</td><td>---</td>"));
        Location fix = new Location("gps");
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        shadowOf(service.getSystemService(LocationManager.class)).setLastKnownLocation("gps", fix);
        //a browser keeps its connection, so both are answered on one server thread
        try (Socket browser = new Socket("localhost", DSSServerNanolet.PORT)) {
            String request = "GET /" + query + " HTTP/1.1\r\nHost: localhost\r\n\r\n";
            // Both requests go out in one write, and output is then shut, so the server reads them
            // one after the other and ends the connection after the second reply.
            browser.getOutputStream().write((request + request).getBytes("UTF-8"));
            browser.shutdownOutput();
            String pages = new String(browser.getInputStream().readAllBytes(), "UTF-8");
            // Two answers carrying the fix give three pieces when split on the geotag cells.
            assertEquals(3, pages.split("<td>31.5</td><td>120.25</td>").length);
        }
        // One submission over HTTP and two over the socket make three entries; idling the main
        // looper lets queued toasts run, for up to 200 × 50 ms.
        for (int i = 0; i < 200 && !ShadowToast.showedToast("entry 3 saved"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast("entry 3 saved"));
        assertTrue(ShadowToast.showedToast("report file:" + new File(System.getProperty("java.io.tmpdir"), "NEWCH.html")));
        assertEquals("SMS sent to 123\n", StartApp.get("?type=cmd&cmd=sms&phone=123"));
        Intent sms = shadowOf(getApplication()).getNextStartedActivity();
        // The SMS goes out as a view intent, with the number in address and the report text in
        // sms_body.
        assertEquals(Intent.ACTION_VIEW + " 123;", sms.getAction() + " " + sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("NEWCH_settings:Hebei"));
    }
}
