package com.quavedor.wallpaper.notifications;

import android.content.Context;
import android.util.Log;

import com.onesignal.ab;
import com.onesignal.ak;

public class NotificationReceivedLogger implements ak.k {

    private Context context;

    public NotificationReceivedLogger(Context context) {
        this.context = context;
    }

    // Logs the content of each received notification.
    @Override
    public void a(ab notification) {
        // Logs at error level so every received notification's payload shows up in the log,
        // whatever the filter level.
        Log.e("notification",notification.a().toString());
    }
}
