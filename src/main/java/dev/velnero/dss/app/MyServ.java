/*
 * Android service that starts the DSS web server on a worker thread, passing in platform callbacks
 * for toasts, SMS hand-off and location. After the server start call returns, it opens the server
 * URL in a browser and moves to the foreground with a notification that opens the same URL. The
 * static flags let other code check state without binding. isrunning is set on create and cleared
 * on destroy. isinitiated is set only after startup, the browser launch and the notification all
 * succeed. On any exception the user is told by toast and the service stops itself.
 */
package dev.velnero.dss.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import dev.velnero.newch.app.R;

import dss_core.HTML5.DSSServerNanolet;
import dss_core.backend.GPS;
import dss_core.util.AndroidRepCopier;
import dss_core.util.SMS;

public class MyServ extends Service {

    /**
     * Static so other components can read it without binding; true from onCreate until onDestroy.
     */
    public static boolean isrunning=false;

    /**
     * Set only after the server start, browser launch and foreground notification all complete
     * without an exception; no shown code resets it.
     */
    public static boolean isinitiated=false;


    public static String waitingText="Nutrient Expert\u00AE is starting. Please wait";

    public MyServ() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; all startup work
        // happens in onCreate, not here.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }




    @Override
    public void onCreate() {
        isrunning=true;
        Toast.makeText(this, waitingText, Toast.LENGTH_LONG).show();

        // Captured because inside the anonymous classes below, this refers to those classes
        // instead of the service.
        final Service service=this;
        final MyServ me=this;
        // The server start runs on its own thread so onCreate returns without blocking the main
        // thread.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // main_ gets the report copier, then an SMS sender (null on devices without
                    // the telephony feature), then the location source.
                    DSSServerNanolet.main_(new AndroidRepCopier() {
                        @Override
                        public void toastAndOpenAndroid(String fileFullPath, String fileName) {
                            toastMes("report file:" + fileFullPath);

                        }

                        @Override
                        public void toastMes(final String st) {
                            // Toasts must be shown on the main looper, and this callback can be
                            // reached from the worker thread, so the toast is posted through a
                            // handler.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(service, st, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }, !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)?
                            null:
                    new SMS() {
                        @Override
                        public boolean sendSMS(String phoneNo,  //Start the "Messages" client
                                               String msg) {
                            // A semicolon is appended to the number before it goes into the
                            // address extra.
                            phoneNo += ";";
                            boolean res = false;
                            try {
                                // Opens the messaging app with number and text filled in rather
                                // than sending directly. It returns true when startActivity does
                                // not throw and false on any exception. NEW_TASK is required
                                // because the call comes from a service.
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setData(Uri.parse("smsto:"));
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", phoneNo);
                                smsIntent.putExtra("sms_body", msg);
                                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(smsIntent);
                                res = true;
                            } catch (Exception e) { }
                            return res;
                        }
                    },new GPS(){
                                // Both values start as "---" and stay that way until a last known
                                // location is found.
                                String lat_="---";
                                String long_="---";
                                @Override
                                public String  getLatitude() {

                                    //link to relevant hardware peripheries:
                                    //1- GPS sensor
                                    LocationManager locMan;
                                    locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    // Empty criteria with enabledOnly set to false, so the chosen
                                    // provider may be disabled.
                                    String provider=locMan.getBestProvider(new Criteria(), false);
                                    System.out.println("obtaining android coords");
                                    System.out.println("provider is:" + provider);
                                    // Requests one fresh fix delivered on the main looper, but the
                                    // listener ignores it; only the cached last known location
                                    // below feeds the result.
                                    locMan.requestSingleUpdate(provider, new LocationListener() {
                                        @Override
                                        public void onLocationChanged(Location location) {
                                        }

                                        @Override
                                        public void onStatusChanged(String provider, int i, Bundle bundle) {

                                        }

                                        @Override
                                        public void onProviderEnabled(String provider) {

                                        }

                                        @Override
                                        public void onProviderDisabled(String provider) {

                                        }


                                    }, Looper.getMainLooper());
                                    // May be null when the provider has no cached fix. The
                                    // previous values are then kept, so a first call can return
                                    // "---".
                                    Location loc = locMan.getLastKnownLocation(provider);
                                    if(loc!=null) {
                                        System.out.println("android coords obtained!");
                                        long_ = "" + loc.getLongitude();
                                        lat_ = "" + loc.getLatitude();
                                    }
                            else{
                                System.out.println("android coords not obtained");
                            }
                                    return lat_;
                                }

                                @Override
                                public String  getLongitude() {
                                    // Returns the value cached by the latest getLatitude call and
                                    // queries nothing itself, so getLatitude must run first.
                                    return long_;
                                }

                            });
                    // Runs after main_ returns: the browser opens first, then the service goes to
                    // the foreground.
                    me.openLink();
                    me.setContent();
                    isinitiated=true;//now the app is initiated completely
                } catch (final Exception e) {//DSS server not run? tell the user and stop from here then
                    e.printStackTrace();
                    // The toast and stopSelf are posted to the main thread because this handler
                    // runs on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(service, "Nutrient Expert\u00AE could not start: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            stopSelf();
                        }
                    });
                }
            }
        };
        Thread t = new Thread(r);
        t.start();


        System.out.println("created service");
    }

    Notification notice;
    public void setContent(){
                // Tapping the notification fires the same browser intent that openLink uses.
                notice = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_logosmall)
                        .setContentTitle("Nutrient Expert "+((char) 0x00AE))
                        .setContentText(DSSServerNanolet.contextURL)
                        .setContentIntent(
                                PendingIntent.getActivity(this, 0, createBrowserIntent(), 0))
                        .build();
                // Notification id 1 keeps the service in the foreground while the server runs.
                startForeground(1, notice);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Toast.makeText(this, " Service Started", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
        // Only isrunning is cleared; isinitiated keeps its last value.
        isrunning=false;

    }

    /**Open DSS system in the browser
     * */
    public void openLink(){
        startActivity(createBrowserIntent());
    }


    /**
     * Static so it can be built without a service instance; NEW_TASK lets it start from a
     * non-activity context.
     */
    public static Intent createBrowserIntent(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(DSSServerNanolet.contextURL));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return browserIntent;
    }





}
