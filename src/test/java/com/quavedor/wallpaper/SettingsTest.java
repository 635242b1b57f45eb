/*
 * Exercises the settings page, reached in main through the drawer, and the GDPR and update screens
 * that the settings or the start-up check can open. Rows are clicked, and the resulting intents,
 * toasts, dialogs, files or Preferences values are read back. Push state is also checked on
 * OneSignal's static subscribed flag. The stored "block_notification" value is "1" for on and "2"
 * for off, and it carries over to a fresh launch within the same test.
 */
package com.quavedor.wallpaper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.quavedor.wallpaper.activities.GDPRActivity;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.UpdateActivity;
import com.quavedor.wallpaper.fragments.SettingsFragment;
import com.quavedor.wallpaper.utilities.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the GDPR consent screen and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application from Robolectric, used for Preferences, the cache folder, the permission shadow
     * and the package name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushSwitchStoresTheChoiceAndARestartShowsIt() throws Exception {
        Host.api();
        MainActivity main = Host.launchMain();
        Host.drawer(main, R.id.drawer_settings);
        SwitchCompat push = (SwitchCompat) main.findViewById(R.id.switchPush);
        // With no stored choice the switch starts on; the click stores "2" and unsubscribes at
        // once.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("2", new Preferences(app).getString("block_notification"));
        assertFalse(OneSignal.subscribed);

        // A fresh launch reads the stored "2": push stays off at start and the switch comes up
        // unchecked. Turning it on then stores "1" and subscribes again.
        main = Host.launchMain();
        assertFalse(OneSignal.subscribed);
        Host.drawer(main, R.id.drawer_settings);
        push = (SwitchCompat) main.findViewById(R.id.switchPush);
        assertFalse(push.isChecked());
        assertFalse(OneSignal.subscribed);
        push.performClick();
        assertEquals("1", new Preferences(app).getString("block_notification"));
        assertTrue(OneSignal.subscribed);
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        Host.api();
        MainActivity main = Host.launchMain();
        Host.drawer(main, R.id.drawer_settings);
        // A nested folder holding a file, plus a file at the top of the cache, are created so the
        // clear must remove both levels, the folder itself included.
        File folder = new File(app.getCacheDir(), "thumbnails");
        folder.mkdirs();
        File image = new File(folder, "1.0");
        File top = new File(app.getCacheDir(), "shared_image.jpg");
        assertTrue(image.createNewFile() && top.createNewFile());

        main.findViewById(R.id.llCache).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion has finished once the main looper is idle, while the toast only comes after
        // a further 200 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.exists() || folder.exists() || top.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirPagesAndTheBugReportCarriesTheDeviceInfo() throws Exception {
        Host.api();
        MainActivity main = Host.launchMain();
        Host.drawer(main, R.id.drawer_settings);
        // Used both for the store link in the share text and for the market URI of the rate row,
        // each built from the package name.
        String store = "details?id=" + app.getPackageName();

        main.findViewById(R.id.llShare).performClick();
        // Share opens a chooser, so the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + store));
        main.findViewById(R.id.llRate).performClick();
        assertEquals(Uri.parse("market://" + store), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.llDmca).performClick();
        assertEquals(Uri.parse(main.getString(R.string.dmca_url)), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.llPrivacyPolicy).performClick();
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy_url)), shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.llBugs).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body is exactly what getDeviceInfo returns, and that includes the device model
        // and the Android release.
        assertEquals(SettingsFragment.getDeviceInfo(), body);
        assertTrue(body.contains(Build.MODEL) && body.contains(Build.VERSION.RELEASE));
        // a phone with no email app
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.llBugs).performClick();
        assertEquals("No email app found.", ShadowToast.getTextOfLatestToast());

        assertEquals("/storage/emulated/0/QuavedorWallpapers",
                ((TextView) main.findViewById(R.id.storage_location)).getText().toString());
    }

    @Test
    public void consentChoiceClosesTheGdprScreen() throws Exception {
        Host.api();
        MainActivity main = Host.launchMain();
        Host.drawer(main, R.id.drawer_settings);
        main.findViewById(R.id.llGDPR).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), started.getComponent().getClassName());

        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The consent form is an AlertDialog that shows once the looper idles and offers both
        // choices; the negative one is enough to close the screen.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertTrue(form.getButton(DialogInterface.BUTTON_POSITIVE).isShown() && form.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void updateScreenOpensTheStorePage() throws Exception {
        ApiServer server = Host.api();
        // Version code 45 makes the start-up check open UpdateActivity; the finally block puts 44
        // back even if an assertion fails.
        server.setVersionCode(45);
        try {
            final MainActivity main = Host.launchMain();
            Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // peekNextStartedActivity leaves the intent queued, so the next line can take
                    // and inspect it.
                    return shadowOf(main).peekNextStartedActivity() != null;
                }
            });
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
            assertEquals("A new version of the app is available.",
                    ((TextView) update.findViewById(R.id.update_message)).getText().toString());
            // The update button opens the app's own page in the market.
            update.findViewById(R.id.update_button).performClick();
            Intent store = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        } finally {
            server.setVersionCode(44);
        }
    }
}
