/*
 * Drives MainActivity under Robolectric against the ApiServer returned by Host.api(), launching it
 * with Host.launchMain and reading back what the app did through view lookups, OneSignal's static
 * fields, Preferences and the shadow queues of started activities and dialogs. Background work is
 * awaited by passing conditions to Host.waitFor or by advancing the main looper by hand. The test
 * that raises the server's version code puts it back in a finally block, so the value 44 holds for
 * whatever reads the server afterwards.
 */
package com.quavedor.wallpaper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.UpdateActivity;
import com.quavedor.wallpaper.config.FavoritesTabFragment;
import com.quavedor.wallpaper.config.MainTabsFragment;
import com.quavedor.wallpaper.fragments.FeedFragment;
import com.quavedor.wallpaper.fragments.RecentFragment;
import com.quavedor.wallpaper.fragments.SettingsFragment;
import com.quavedor.wallpaper.notifications.NotificationOpenedHandler;
import com.quavedor.wallpaper.notifications.NotificationReceivedLogger;
import com.quavedor.wallpaper.utilities.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start and Back in main, and the start rules: welcome dialog, push choice, version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsUpPushDrawerAndFourTabs() throws Exception {
        Host.api();
        MainActivity activity = Host.launchMain();

        // The handler types OneSignal holds show that the app registered its own open and receive
        // handlers during start.
        assertTrue(OneSignal.mInitBuilder.mNotificationOpenedHandler instanceof NotificationOpenedHandler);
        assertTrue(OneSignal.mInitBuilder.mNotificationReceivedHandler instanceof NotificationReceivedLogger);
        final TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tabs appear only once the tab fragment is in place, so the count is awaited rather
        // than read at once.
        Host.waitFor(() -> tabs.getTabCount() == 4);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        assertEquals("Recent Category Popular Premium ", titles.toString());
        Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 9);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first ImageButton inside the toolbar is the navigation icon that opens the drawer.
        Host.find(toolbar, ImageButton.class).get(0).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // the drawer slides open as frames are drawn
        View screen = activity.getWindow().getDecorView();
        // Five rounds of 200 ms idling, each followed by a full draw of the window, give one
        // second in all for the animation to reach its end before the drawer is checked.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu items = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(5, items.size());
        assertEquals("Auto wallpaper", items.findItem(R.id.drawer_autowallpaper).getTitle().toString());
        // the checked entry stays readable and told apart from the others
        int checked = 0, other = 0;
        // Entries are matched by their shown title, "Recent" being the checked item and "News" an
        // unchecked one. The assertion below then needs dark text, with a luminance under 0.5, in
        // a colour unlike the unchecked entry's.
        for (TextView entry : Host.find(activity.findViewById(R.id.navigation_view), TextView.class)) {
            String title = entry.getText().toString();
            if (title.equals("Recent")) {
                checked = entry.getCurrentTextColor();
            } else if (title.equals("News")) {
                other = entry.getCurrentTextColor();
            }
        }
        assertTrue(Color.luminance(checked) < 0.5f && checked != other);
    }

    @Test
    public void welcomeOnlyOnFirstRunAndPushFollowsStoredChoice() throws Exception {
        Host.api();
        // Clearing the flag first means the start itself must set it, so a value left from earlier
        // cannot pass the assertion.
        OneSignal.subscribed = null;
        Host.launchMain();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals("Welcome \uD83D\uDC4B", Host.find(welcome.getWindow().getDecorView(), TextView.class).get(0).getText().toString());
        assertEquals(Boolean.TRUE, OneSignal.subscribed);
        welcome.dismiss();

        // the user turned notifications off in the settings
        new Preferences(RuntimeEnvironment.getApplication()).putString("block_notification", "2");
        // Second start of the same app: the count of shown dialogs stays at one, the first start's
        // welcome, so no new welcome appears, and the stored "2" leaves push unsubscribed.
        Host.launchMain();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Boolean.FALSE, OneSignal.subscribed);
    }

    @Test
    public void versionCheckOpensUpdateScreenOnlyAbove44() throws Exception {
        ApiServer api = Host.api();
        try {
            MainActivity current = Host.launchMain();
            // the feed asks after the version check; once it has loaded, the check has answered
            Browsing.list(Browsing.tab(current, FeedFragment.class), R.id.rv_memes_list, 8);
            // Waiting a full second after the feed has loaded gives a late UpdateActivity start
            // time to appear before the test asserts that version code 44 started none.
            final long end = System.currentTimeMillis() + 1000;
            Host.waitFor(() -> System.currentTimeMillis() > end);
            assertNull(shadowOf(current).getNextStartedActivity());

            // With the server reporting 45, one above 44, a new launch must start UpdateActivity;
            // the one-element array lets the lambda hand the intent back out.
            api.setVersionCode(45);
            final MainActivity outdated = Host.launchMain();
            final Intent[] started = new Intent[1];
            Host.waitFor(() -> (started[0] = shadowOf(outdated).getNextStartedActivity()) != null);
            assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());
        } finally {
            api.setVersionCode(44);
        }
    }

    @Test
    public void backPopsFavoritesAndSettingsBeforeLeaving() throws Exception {
        Host.api();
        MainActivity activity = Host.launchMain();
        // Favourites and then settings are opened from the drawer, so Back is expected to unwind
        // them in reverse order.
        Host.drawer(activity, R.id.drawer_favorite);
        Host.waitFor(() -> shown(activity) instanceof FavoritesTabFragment);
        Host.drawer(activity, R.id.drawer_settings);
        Host.waitFor(() -> shown(activity) instanceof SettingsFragment);

        activity.onBackPressed();
        Host.waitFor(() -> shown(activity) instanceof FavoritesTabFragment);
        activity.onBackPressed();
        Host.waitFor(() -> shown(activity) instanceof MainTabsFragment);
        // With the tab fragment shown, Back has popped everything and the activity is still open;
        // only the next Back finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Fragment now in the main container, read afresh on each call so that each wait sees the
     * latest change.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
