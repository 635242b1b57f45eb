package com.quavedor.wallpaper;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.quavedor.wallpaper.activities.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Where the user starts in the tests of issue 7: the launcher's MainActivity, its drawer, a notification. */
final class Issue7 {

    private Issue7() {
    }

    static MainActivity launchMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Taps a drawer item, as the NavigationView passes the tap on. */
    static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user opens a notification whose data is the given object, through the handler MyApplication registered. */
    static void openNotification(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        OneSignal.mInitBuilder.mNotificationOpenedHandler.notificationOpened(result);
    }
}
