/*
 * Passes opened and received notifications to the handlers OneSignal holds after MyApplication
 * starts. The started intents are then read back from the application's shadow, newest first, to
 * check which screens open and in which stack order. Data of type image, news or link each lead to
 * their own screens, and the other cases shown fall back to MainActivity.
 */
package com.quavedor.wallpaper;

import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.NewActivitySlideImage;
import com.quavedor.wallpaper.activities.NewsActivity;
import com.quavedor.wallpaper.activities.NewsDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push handlers MyApplication registers at start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Shadow of the application; its queue collects the intents the handlers start.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void imageNotificationOpensTheViewerOverMain() throws Exception {
        // An image notification starts exactly two activities: the viewer with id 5 on top and
        // MainActivity under it.
        Host.openNotification(new JSONObject().put("type", "image").put("id", "5"));
        Intent top = app.getNextStartedActivity();
        assertEquals(NewActivitySlideImage.class.getName(), top.getComponent().getClassName());
        assertEquals("5", top.getStringExtra("id"));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void newsLinkAndPlainNotificationsOpenTheirScreens() throws Exception {
        // started activities come back newest first: the top of the task first
        Host.openNotification(new JSONObject().put("type", "news").put("id", "2"));
        Intent top = app.getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("2", top.getStringExtra("id"));
        assertEquals(NewsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        // A link opens the given address with ACTION_VIEW; the new-task flag is needed because the
        // start comes from outside any activity.
        Host.openNotification(new JSONObject().put("type", "link").put("launchURL", "http://www.studio.example/news"));
        Intent browser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.studio.example/news"), browser.getData());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // a link with no address, which no app opens: main opens
        app.checkActivities(true);
        Host.openNotification(new JSONObject().put("type", "link"));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // Data without a type, and no data at all, both end at main.
        Host.openNotification(new JSONObject().put("id", "2"));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        Host.openNotification(null);
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void receivedNotificationIsLogged() throws Exception {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = "New wallpapers";
        notification.payload.additionalData = new JSONObject().put("type", "image").put("id", "5");
        // The received handler logs the whole notification as JSON under the "notification" tag,
        // title included.
        OneSignal.mInitBuilder.mNotificationReceivedHandler.notificationReceived(notification);
        String logged = ShadowLog.getLogsForTag("notification").get(0).msg;
        assertEquals(notification.toJSONObject().toString(), logged);
        assertTrue(logged.contains("New wallpapers"));
    }
}
