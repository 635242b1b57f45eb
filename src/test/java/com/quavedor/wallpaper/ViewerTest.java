/*
 * Tests ActivitySlideImage in Robolectric, reached the way a user reaches it: Viewers.fromCategory
 * sets AppConfig's category, opens the category grid, taps an item, and starts the viewer from the
 * intent the grid launched. Each test then presses buttons or menu items and checks the results.
 * These include view counts on the stub API server, the toast text that Viewers.save returns,
 * saved files compared byte by byte or by decoded size with the server's uploads, chooser intents,
 * and stored preferences. Asynchronous work is awaited with Host.waitFor on a condition.
 */
package com.quavedor.wallpaper;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.like.LikeButton;
import com.quavedor.wallpaper.activities.ActivitySlideImage;
import com.quavedor.wallpaper.database.FavoritesDatabase;
import com.quavedor.wallpaper.utilities.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import apistub.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActivitySlideImage opened from a category's grid, and the rules of its actions. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Counts are read from the server before an action and compared afterwards, so the tests rely
     * on differences rather than absolute counts.
     */
    private final ApiServer api = Host.api();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gridTapOpensViewerWithTitleCountAndSendsView() throws Exception {
        // This is read before the viewer opens, because opening the viewer itself sends the view
        // that should raise this count by one.
        final int views = api.viewCount("5");
        // Position 1 of category "3" is image "5", saved later as dragon.png; the pager should
        // open on that same position.
        ActivitySlideImage viewer = Viewers.fromCategory("3", "Fantasy", 1).get();

        ViewPager pager = viewer.findViewById(R.id.image_slider);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fantasy", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle());
        // The label shows the count as fetched before this open's view was added, so it equals
        // views, not views + 1.
        assertEquals(String.valueOf(views), ((TextView) viewer.findViewById(R.id.tvView)).getText());
        // The view is reported asynchronously, so the test waits until the server has counted it.
        Host.waitFor(() -> api.viewCount("5") == views + 1);
    }

    @Test
    public void pagingFollowsStoredLikesAndSendsEachPagesView() throws Exception {
        // This is taken before the viewer opens, so the difference below counts only the
        // dispatcher threads this test starts.
        long dispatchers = Host.networkDispatchers();
        final int views1 = api.viewCount("1");
        final int views2 = api.viewCount("2");
        ActivitySlideImage viewer = Viewers.fromCategory("1", "Action", 0).get();
        ViewPager pager = viewer.findViewById(R.id.image_slider);
        LikeButton like = viewer.findViewById(R.id.fab_share);
        // Liking page 0 (image "2") stores it; the LikeButton's click toggles and calls the
        // viewer's listener.
        like.performClick();

        pager.setCurrentItem(1);
        // Page 1 was never liked, so the button must take each page's stored state instead of
        // keeping the last one shown.
        assertFalse(like.isLiked());
        assertEquals(String.valueOf(views1), ((TextView) viewer.findViewById(R.id.tvView)).getText());
        pager.setCurrentItem(0);
        assertTrue(like.isLiked());
        // Trace: page 0 is shown at open and again after returning, giving image "2" two views;
        // page 1 (image "1") was shown once.
        Host.waitFor(() -> api.viewCount("1") == views1 + 1 && api.viewCount("2") == views2 + 2);
        // every page's request went through one queue: its four workers
        assertTrue(Host.networkDispatchers() - dispatchers <= 4);
    }

    @Test
    public void savePngAsIsOthersReencodedThenAlreadySaved() throws Exception {
        // The permission is granted first so that the save writes directly instead of asking
        // through Dexter (compare the test at 155).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivitySlideImage viewer = Viewers.fromCategory("3", "Fantasy", 1).get();

        assertEquals("Saved successfully", Viewers.save(viewer, R.id.fab_save));
        // A PNG is stored byte for byte as uploaded.
        assertArrayEquals(Viewers.upload("dragon.png"), Viewers.saved("dragon.png"));
        // The second press finds the file already present and writes nothing.
        assertEquals("Image already saved", Viewers.save(viewer, R.id.fab_save));

        ((ViewPager) viewer.findViewById(R.id.image_slider)).setCurrentItem(0);
        // Page 0 is castle.jpg, which is re-encoded on save: the file starts with the JPEG start
        // marker FF D8 but differs from the uploaded bytes.
        assertEquals("Saved successfully", Viewers.save(viewer, R.id.fab_save));
        byte[] jpeg = Viewers.saved("castle.jpg");
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertFalse(Arrays.equals(Viewers.upload("castle.jpg"), jpeg));
    }

    @Test
    public void saveThatFailsToDownloadLeavesNoFileAndSaysSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivitySlideImage viewer = Viewers.fromCategory("3", "Fantasy", 1).get();
        // After this call the test expects every download to fail, as the network_error toasts
        // below show.
        Host.serve();
        String failed = app.getString(R.string.network_error);

        assertEquals(failed, Viewers.save(viewer, R.id.fab_save));
        // A failed download leaves no partial file behind, for either the PNG or the JPEG page.
        assertFalse(new File(Viewers.folder(), "Image__dragon.png").exists());
        ((ViewPager) viewer.findViewById(R.id.image_slider)).setCurrentItem(0);
        assertEquals(failed, Viewers.save(viewer, R.id.fab_save));
        assertFalse(new File(Viewers.folder(), "Image__castle.jpg").exists());
    }

    @Test
    public void thirtySavesWithinFourHoursShowTheLimitDialog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // what a save writes, as the 29th save of this hour leaves it
        Preferences prefs = new Preferences(app);
        // The format stops at minutes, so the stored time has a resolution of one minute.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        prefs.putInt("download_count", 29);
        prefs.putInt("download_count_new", 29);
        prefs.putString("download_time", stamp.format(new Date()));
        ActivitySlideImage viewer = Viewers.fromCategory("3", "Fantasy", 1).get();

        // the 30th save goes through, the next one meets the limit
        assertEquals("Saved successfully", Viewers.save(viewer, R.id.fab_save));
        // This is the 31st press: the limit dialog (with its tvOk button) appears instead of a
        // save.
        viewer.findViewById(R.id.fab_save).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertNotNull(limit.findViewById(R.id.tvOk));
        // The counter stays at 30, so a refused press is not counted.
        assertEquals(30, prefs.getInt("download_count_new"));

        // four hours later the counts start again with this save
        prefs.putString("download_time", stamp.format(new Date(System.currentTimeMillis() - 241 * 60000L)));
        // 241 × 60000 ms is 241 minutes, one minute past the four-hour window. The file from the
        // 30th save still exists, so the toast says "already saved", yet the counter restarts at
        // 1.
        assertEquals("Image already saved", Viewers.save(viewer, R.id.fab_save));
        assertEquals(1, prefs.getInt("download_count_new"));
    }

    @Test
    public void imageNamedWithASpaceIsSavedSetAsWallpaperAndShared() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 0 of category "1" is "night raid.jpg", whose name contains a space.
        ActivitySlideImage viewer = Viewers.fromCategory("1", "Action", 0).get();

        assertEquals("Saved successfully", Viewers.save(viewer, R.id.fab_save));
        // Only the decoded size is compared, because a JPEG is re-encoded on save.
        Viewers.assertSameImage(Viewers.upload("night raid.jpg"), Viewers.saved("night raid.jpg"));

        Intent set = Viewers.chooser(viewer, R.id.fab_set_as_wallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
        assertEquals("image/jpeg", set.getType());
        // The read grant is required, since the data URI points into the app's FileProvider cache
        // root, which Viewers.read checks.
        assertTrue((set.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Viewers.assertSameImage(Viewers.upload("night raid.jpg"), Viewers.read(set.getData()));

        Intent share = Viewers.chooser(viewer, R.id.fab_share2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the downloaded cache file unchanged, so its bytes equal the upload
        // exactly, unlike the saved copy.
        assertArrayEquals(Viewers.upload("night raid.jpg"), Viewers.read((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void withoutStoragePermissionSaveAsksThroughDexter() throws Exception {
        ActivitySlideImage viewer = Viewers.fromCategory("3", "Fantasy", 1).get();
        // Without the granted permission, the press starts Dexter's activity and writes no file.
        viewer.findViewById(R.id.fab_save).performClick();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.karumi.dexter.DexterActivity", next.getComponent().getClassName());
        assertFalse(new File(Viewers.folder(), "Image__dragon.png").exists());
    }

    @Test
    public void menuLikesSavesAndSetsAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivitySlideImage viewer = Viewers.fromCategory("3", "Fantasy", 1).get();
        FavoritesDatabase favorites = new FavoritesDatabase(app);

        // the window is shown, as the system shows it on a phone
        ReflectionHelpers.setField(viewer, "mVisibleFromServer", true);
        // The first menu_fav press adds one favourites row for dragon.png; the second removes it.
        shadowOf(viewer).clickMenuItem(R.id.menu_fav);
        assertEquals(1, favorites.findByImage("dragon.png").size());
        assertEquals(View.VISIBLE, viewer.getWindow().getDecorView().getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.menu_fav);
        assertEquals(0, favorites.findByImage("dragon.png").size());
        assertEquals("Saved successfully", Viewers.save(viewer, R.id.menu_save));
        assertArrayEquals(Viewers.upload("dragon.png"), Viewers.saved("dragon.png"));
        // The menu's set-as-wallpaper item leads to the same ATTACH_DATA chooser as the button.
        assertEquals(Intent.ACTION_ATTACH_DATA, Viewers.chooser(viewer, R.id.menu_set_as_wallpaper).getAction());
    }
}
