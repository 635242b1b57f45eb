/*
 * Sets up crash reporting, the Fresco image pipeline and OneSignal push handling once per process
 * in onCreate. It also holds the lazily created Volley request queue that the activities share
 * through getRequestQueue.
 */
package com.quavedor.wallpaper.activities;

import android.app.Application;
import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.quavedor.wallpaper.notifications.NotificationOpenedHandler;
import com.quavedor.wallpaper.notifications.NotificationReceivedLogger;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.onesignal.OneSignal;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";

    /**
     * Stays null until the first getRequestQueue call; onCreate does not create it.
     */
    private RequestQueue requestQueue;

    /**
     * The app's one request queue. Every screen adds its requests here, so the queue's threads
     * start once instead of once per request.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // The cast requires the process's Application object to be this class; any other
        // Application type throws ClassCastException here.
        MyApplication application = (MyApplication) context.getApplicationContext();
        if (application.requestQueue == null) {
            application.requestQueue = Volley.newRequestQueue(application);
        }
        return application.requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Initialize the Fresco Library
        Fresco.initialize(getApplicationContext());

        // Pushes are shown as system notifications even while the app is in the foreground, and
        // the received and opened handlers both get this Application as their context.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(new NotificationReceivedLogger(this))
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }
}
