/*
 * Opens NewActivitySlideImage in the two ways the app does, from a tap in the Recent tab's grid
 * and from an opened image notification, then checks paging, the like state, view counting on the
 * server, saving, and the set-as and share choosers. fromRecentTap launches main, waits for the
 * visible Recent list, copies its items into shown, taps position 1 and builds the viewer from the
 * parcelled intent. fromNotification passes a hand-built open result to the handler OneSignal was
 * started with and builds the viewer from the intent that handler starts. Each test instance gets
 * its server from the api field, and the application from Robolectric.
 */
package com.quavedor.wallpaper;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.like.LikeButton;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.NewActivitySlideImage;
import com.quavedor.wallpaper.adapters.RecentWallpaperAdapter;
import com.quavedor.wallpaper.database.FavoritesDatabase;
import com.quavedor.wallpaper.model.WallpaperInfo;
import com.quavedor.wallpaper.utilities.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NewActivitySlideImage opened from the Recent tab's grid or a notification's image id, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class NewViewerTest {

    /**
     * Set up once per test instance, so each test works with the server Host.api() returns for it;
     * the view counters read through it are the ones the viewer raises.
     */
    private final ApiServer api = Host.api();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Items of the Recent list as they stood before the tap, filled only by fromRecentTap. Index 0
     * is the promo, so the tapped wallpaper is at index 1.
     */
    private List<WallpaperInfo> shown;

    @Test
    public void recentTabTapOpensViewerWithoutThePromo() throws Exception {
        final NewActivitySlideImage viewer = fromRecentTap();
        final WallpaperInfo first = shown.get(1);

        ViewPager pager = viewer.findViewById(R.id.image_slider);
        assertTrue(shown.get(0).isPromo());
        // The viewer leaves the promo out: with 10 items in the list the pager holds 9, and the
        // tap on list position 1 lands on page 0.
        assertEquals(shown.size() - 1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(first.getCategoryName(), ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle());
        // The view count is shown as the list had it; the server's counter for the opened
        // wallpaper then rises by exactly one.
        assertEquals(first.getViewCount(), ((TextView) viewer.findViewById(R.id.tvView)).getText().toString());
        Host.waitFor(() -> api.viewCount(first.getId()) == Integer.parseInt(first.getViewCount()) + 1);
    }

    @Test
    public void notificationImageIdOpensViewerOfThatImage() throws Exception {
        // The count is read before the viewer opens, so the later wait can expect exactly one more
        // view.
        final int views = api.viewCount("5");
        final NewActivitySlideImage viewer = fromNotification("5");

        final ViewPager pager = viewer.findViewById(R.id.image_slider);
        Host.waitFor(() -> pager.getAdapter() != null);
        // Opened by id, the viewer holds just that one image, whose category the server gives as
        // "Fantasy".
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Fantasy", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle());
        assertEquals(String.valueOf(views), ((TextView) viewer.findViewById(R.id.tvView)).getText());
        Host.waitFor(() -> api.viewCount("5") == views + 1);
    }

    @Test
    public void likeFollowsStoredStateWhenPagingAndEachPageSendsItsView() throws Exception {
        NewActivitySlideImage viewer = fromRecentTap();
        final String first = shown.get(1).getImage();
        final WallpaperInfo second = shown.get(2);
        ViewPager pager = viewer.findViewById(R.id.image_slider);
        LikeButton like = viewer.findViewById(R.id.fab_share);
        FavoritesDatabase favorites = new FavoritesDatabase(app);

        // Liking page 0 stores one favourites row found by that image's file name.
        like.performClick();
        assertEquals(1, favorites.findByImage(first).size());
        pager.setCurrentItem(1);
        // The like button follows the database on each page change: page 1 was never liked, and
        // going back to page 0 shows it liked again.
        assertFalse(like.isLiked());
        // Moving to a page sends that wallpaper's own view, not only the first page's.
        Host.waitFor(() -> api.viewCount(second.getId()) == Integer.parseInt(second.getViewCount()) + 1);
        pager.setCurrentItem(0);
        assertTrue(like.isLiked());
        like.performClick();
        assertEquals(0, favorites.findByImage(first).size());
    }

    @Test
    public void saveCopiesTheImageUpToTheLimitThenSetAndShareStartChoosers() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewActivitySlideImage viewer = fromNotification("5");
        final ViewPager pager = viewer.findViewById(R.id.image_slider);
        Host.waitFor(() -> pager.getAdapter() != null);

        // The first save writes the downloaded bytes unchanged under the image's file name; saving
        // the same file again reports it as already saved.
        assertEquals("Saved successfully", Viewers.save(viewer, R.id.fab_save));
        assertArrayEquals(Viewers.upload("dragon.png"), Viewers.saved("dragon.png"));
        assertEquals("Image already saved", Viewers.save(viewer, R.id.fab_save));
        // as 29 saves within this hour leave it: the 30th goes through, then the dialog
        Preferences prefs = new Preferences(app);
        // Trace: at 29 the next save still counts, raising the counter to 30 while reporting the
        // file as already saved. The click after that finds 30 and opens the limit dialog with its
        // tvOk button instead, leaving the counter at 30.
        prefs.putInt("download_count_new", 29);
        assertEquals("Image already saved", Viewers.save(viewer, R.id.fab_save));
        viewer.findViewById(R.id.fab_save).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertEquals(30, prefs.getInt("download_count_new"));

        // Set-as and share each go through a chooser. Set-as passes the image as data with
        // ACTION_ATTACH_DATA and is compared as an image; share attaches it as EXTRA_STREAM and
        // must match byte for byte.
        Intent set = Viewers.chooser(viewer, R.id.fab_set_as_wallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
        Viewers.assertSameImage(Viewers.upload("dragon.png"), Viewers.read(set.getData()));
        Intent share = Viewers.chooser(viewer, R.id.fab_share2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertArrayEquals(Viewers.upload("dragon.png"), Viewers.read((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void saveThatFailsToDownloadSaysSoAndALaterSaveGoesThrough() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewActivitySlideImage viewer = fromNotification("5");
        final ViewPager pager = viewer.findViewById(R.id.image_slider);
        Host.waitFor(() -> pager.getAdapter() != null);

        // After Host.serve(), with no answer put for the image, the download fails and the save
        // reports the network_error text. Host.api() then brings the API answers back, and the
        // same save succeeds, so a failed download does not block a retry.
        Host.serve();
        assertEquals(app.getString(R.string.network_error), Viewers.save(viewer, R.id.fab_save));
        Host.api();
        assertEquals("Saved successfully", Viewers.save(viewer, R.id.fab_save));
    }

    @Test
    public void menuLikesSavesAndSetsAnImageNamedWithASpace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewActivitySlideImage viewer = fromNotification("2");
        final ViewPager pager = viewer.findViewById(R.id.image_slider);
        Host.waitFor(() -> pager.getAdapter() != null);

        // the window is shown, as the system shows it on a phone
        ReflectionHelpers.setField(viewer, "mVisibleFromServer", true);
        // The menu's favourite item stores the image whose name holds a space, and the window
        // stays visible afterwards.
        shadowOf(viewer).clickMenuItem(R.id.menu_fav);
        assertEquals(1, new FavoritesDatabase(app).findByImage("night raid.jpg").size());
        assertEquals(View.VISIBLE, viewer.getWindow().getDecorView().getVisibility());
        assertEquals("Saved successfully", Viewers.save(viewer, R.id.menu_save));
        Viewers.assertSameImage(Viewers.upload("night raid.jpg"), Viewers.saved("night raid.jpg"));
        Intent set = Viewers.chooser(viewer, R.id.menu_set_as_wallpaper);
        // The set-as intent grants read access to its URI, so the receiving app can open the
        // shared file.
        assertTrue((set.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Viewers.assertSameImage(Viewers.upload("night raid.jpg"), Viewers.read(set.getData()));
    }

    @Test
    public void withoutStoragePermissionSetAsksThroughDexter() throws Exception {
        NewActivitySlideImage viewer = fromNotification("3");
        // Storage permission is not granted in this test, so set-as starts Dexter's own activity
        // to ask for it instead of a chooser.
        viewer.findViewById(R.id.fab_set_as_wallpaper).performClick();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.karumi.dexter.DexterActivity", next.getComponent().getClassName());
    }

    /** The launcher's MainActivity, then a tap on the first wallpaper of the Recent tab (after the promo). */
    private NewActivitySlideImage fromRecentTap() throws Exception {
        MainActivity main = Host.launchMain();
        final View root = main.getWindow().getDecorView();
        final RecyclerView[] recent = new RecyclerView[1];
        Host.waitFor(() -> {
            for (RecyclerView list : Host.find(root, RecyclerView.class)) {
                // More than one list may use RecentWallpaperAdapter; only the one on screen with
                // more than two children has loaded enough rows for position 1 to exist.
                if (list.getAdapter() instanceof RecentWallpaperAdapter && list.isShown() && list.getChildCount() > 2) {
                    recent[0] = list;
                    return true;
                }
            }
            return false;
        });
        // Copied before the tap, so later changes to the adapter cannot alter what the assertions
        // compare against.
        shown = new ArrayList<>(((RecentWallpaperAdapter) recent[0].getAdapter()).items);
        Viewers.tap(recent[0], 1);
        // The started intent goes through Host.delivered before the viewer is built, so its extras
        // arrive as a parcel, as they would between activities on a phone.
        return Robolectric.buildActivity(NewActivitySlideImage.class,
                Host.delivered(shadowOf(main).getNextStartedActivity())).setup().get();
    }

    /** A notification of an image opened, as OneSignal hands it to the app's handler. */
    private NewActivitySlideImage fromNotification(String id) throws Exception {
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.action = new OSNotificationAction();
        opened.action.type = OSNotificationAction.ActionType.Opened;
        opened.notification = new OSNotification();
        opened.notification.payload = new OSNotificationPayload();
        opened.notification.payload.additionalData = new JSONObject().put("type", "image").put("id", id);
        // Calls the handler OneSignal was initialised with, as the open of a notification that
        // carries type image and the given id.
        OneSignal.mInitBuilder.mNotificationOpenedHandler.notificationOpened(opened);
        Intent image = null;
        // Drains every started intent and keeps the viewer's one wherever it sits among them, so
        // MainActivity's intent is also taken off the queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (NewActivitySlideImage.class.getName().equals(next.getComponent().getClassName())) {
                image = next;
            }
        }
        return Robolectric.buildActivity(NewActivitySlideImage.class, image).setup().get();
    }
}
