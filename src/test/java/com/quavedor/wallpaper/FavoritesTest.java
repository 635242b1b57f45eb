/*
 * Checks that liking an image in ActivitySlideImage, through its fab_share LikeButton, stores it
 * in FavoritesDatabase and that MainActivity's Favorites tab lists it. A tap in that tab opens the
 * viewer again with the stored item's extras, and unliking there removes the row from the database
 * and from the tab once MainActivity resumes.
 */
package com.quavedor.wallpaper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.like.LikeButton;
import com.quavedor.wallpaper.activities.ActivitySlideImage;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.database.FavoritesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The liked images in the drawer's Favorites, a tap opening the viewer; like and unlike. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final ApiServer api = Host.api();

    @Test
    public void drawerFavoritesShowLikedImageAndTapOpensViewer() throws Exception {
        // The count is read before liking, so the favorite's IMAGE_COUNT is checked against the
        // server's figure for item "4".
        String views = String.valueOf(api.viewCount("4"));
        ActivityController<ActivitySlideImage> liking = Viewers.fromCategory("2", "Racing", 0);
        liking.get().findViewById(R.id.fab_share).performClick();
        // The viewer is destroyed before MainActivity launches, so the tab can know the like only
        // through what was stored.
        liking.pause().stop().destroy();

        MainActivity main = Host.launchMain();
        RecyclerView grid = Viewers.favoritesTab(main);
        Host.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Racing", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_cat)).getText());
        Viewers.tap(grid, 0);

        Intent open = shadowOf(main).getNextStartedActivity();
        // Each array holds one entry, so the viewer opened from Favorites carries only the tapped
        // favorite.
        assertArrayEquals(new String[]{"drift.jpg"}, open.getStringArrayExtra("IMAGE_ARRAY"));
        assertArrayEquals(new String[]{"Racing"}, open.getStringArrayExtra("IMAGE_CATNAME"));
        assertArrayEquals(new String[]{"4"}, open.getStringArrayExtra("ITEMID"));
        assertArrayEquals(new String[]{views}, open.getStringArrayExtra("IMAGE_COUNT"));
        ActivitySlideImage viewer = Robolectric.buildActivity(ActivitySlideImage.class, open).setup().get();
        assertEquals("Racing", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void likeAddsUnlikeRemovesAndFavoritesTabFollows() throws Exception {
        // The database is queried by image name to check what the clicks stored.
        FavoritesDatabase favorites = new FavoritesDatabase(RuntimeEnvironment.getApplication());
        ActivityController<ActivitySlideImage> liking = Viewers.fromCategory("4", "Retro", 1);
        liking.get().findViewById(R.id.fab_share).performClick();
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favorites.findByImage("pixel_city.jpg").size());
        liking.pause().stop().destroy();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = Viewers.favoritesTab(main.get());
        Viewers.tap(grid, 0);
        // MainActivity is paused and stopped while the viewer is on top, as a real start would
        // leave it.
        main.pause().stop();
        ActivitySlideImage unliking = Robolectric.buildActivity(ActivitySlideImage.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        LikeButton like = unliking.findViewById(R.id.fab_share);
        // The button's liked state is set asynchronously, so the click waits for it; otherwise the
        // click would like the image instead of unliking it.
        Host.waitFor(like::isLiked);
        like.performClick();
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites.findByImage("pixel_city.jpg").size());

        // The tab must drop to 0 rows after restart and resume, so returning to MainActivity
        // reloads the favorites.
        main.restart().resume();
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 0);
    }
}
