/*
 * Receives each OneSignal notification as it arrives and writes its full JSON form to the log at
 * error level, under the tag "notification", with no other effect.
 */
package com.quavedor.wallpaper.notifications;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class NotificationReceivedLogger implements OneSignal.NotificationReceivedHandler {

    private Context context;

    public NotificationReceivedLogger(Context context) {
        this.context = context;
    }

    // Logs the content of each received notification.
    @Override
    public void notificationReceived(OSNotification notification) {
        Log.e("notification",notification.toJSONObject().toString());
    }
}
