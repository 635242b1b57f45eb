/*
 * Drives the category grid, the memes screen and the category search screen under Robolectric,
 * with each test first pointing the HTTP proxy at a local server through Host.api or Host.serve.
 * Screens are reached as a user reaches them: MainActivity is launched, a tab's list is found and
 * a row tapped, and the intent MainActivity asked to start is used to build the next activity.
 * Each check waits through Browsing.list, which idles the main looper until the list's adapter
 * holds the expected row count, so background loads must deliver before any text is read. Sorting,
 * shuffling, searching, chips, back presses and pull-to-refresh are driven through menus,
 * SearchViews and the refresh listener.
 */
package com.quavedor.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.google.android.gms.ads.AdView;
import com.quavedor.wallpaper.activities.ActivitySlideImage;
import com.quavedor.wallpaper.activities.ActivityWallpaperByCategory;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.MemesActivity;
import com.quavedor.wallpaper.activities.SearchWallpaperActivity;
import com.quavedor.wallpaper.fragments.CategoryFragment;
import com.quavedor.wallpaper.network.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's wallpapers, the memes screen, the category search screen and their rules. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    /** The category at this row of the Category tab, opened with a tap. */
    private static ActivityWallpaperByCategory openCategory(int row) throws Exception {
        // Callers must have started a server first, because this helper does not. It waits for the
        // Category tab's list to reach 4 rows before tapping, so the tap lands on loaded data.
        MainActivity main = Host.launchMain();
        RecyclerView categories = Browsing.list(Browsing.tab(main, CategoryFragment.class), R.id.recycler_view, 4);
        Browsing.tap(categories, row, R.id.relativeLayout);
        // Robolectric only records the intent the tap asked for, so the category screen is built
        // from that recorded intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityWallpaperByCategory.class, open).setup().get();
    }

    /**
     * Searching from the decor view finds ids anywhere in the window, toolbar included.
     */
    private static RecyclerView list(Activity activity, int id, int rows) throws Exception {
        return Browsing.list(activity.getWindow().getDecorView(), id, rows);
    }

    /** Taps row i of the grid; the started viewer's intent. */
    private static Intent tapImage(Activity activity, RecyclerView grid, int i) throws Exception {
        Browsing.tap(grid, i, R.id.item);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySlideImage.class.getName(), viewer.getComponent().getClassName());
        // The -1 default makes a missing POSITION_ID fail for any tapped row, since rows start at
        // 0.
        assertEquals(i, viewer.getIntExtra("POSITION_ID", -1));
        return viewer;
    }

    @Test
    public void categoryScreenShowsViewCountsAndTapOpensViewer() throws Exception {
        String views = String.valueOf(Host.api().viewCount("2"));
        ActivityWallpaperByCategory screen = openCategory(0);
        assertEquals("Action", screen.getTitle().toString());
        RecyclerView grid = list(screen, R.id.recycler_view, 2);
        assertEquals(views, Browsing.text(grid, 0, R.id.tvView));

        Intent viewer = tapImage(screen, grid, 0);
        // Index 0 of the viewer's arrays must be the tapped row: here image "night raid.jpg" and
        // id "2".
        assertEquals("night raid.jpg", viewer.getStringArrayExtra("IMAGE_ARRAY")[0]);
        assertEquals("2", viewer.getStringArrayExtra("ITEMID")[0]);
    }

    @Test
    public void sortByViewsAndShuffleKeepTapsOnTheShownImage() throws Exception {
        Host.api();
        ActivityWallpaperByCategory screen = openCategory(0);
        RecyclerView grid = list(screen, R.id.recycler_view, 2);
        String newer = Browsing.text(grid, 0, R.id.tvView);
        String older = Browsing.text(grid, 1, R.id.tvView);
        // The load order puts the row with fewer views first, so a sort by views must visibly swap
        // the two rows.
        assertTrue(Long.parseLong(newer) < Long.parseLong(older));

        Browsing.menu(screen, R.id.view_count).performIdentifierAction(R.id.view_count, 0);
        assertEquals(older, Browsing.text(grid, 0, R.id.tvView));
        // After the sort, row 0 holds the larger count and its tap opens "hero_run.jpg". The
        // viewer's arrays therefore follow the shown order, not the load order.
        assertEquals("hero_run.jpg", tapImage(screen, grid, 0).getStringArrayExtra("IMAGE_ARRAY")[0]);

        Browsing.menu(screen, R.id.shuffle).performIdentifierAction(R.id.shuffle, 0);
        // Whatever order the shuffle gives, the view count shown on row 1 must equal
        // IMAGE_COUNT[1], so the extras stay in step with the grid.
        assertEquals(Browsing.text(grid, 1, R.id.tvView), tapImage(screen, grid, 1).getStringArrayExtra("IMAGE_COUNT")[1]);
    }

    @Test
    public void sortAndShuffleWhileTheFirstLoadRunsThenTheGridLoads() throws Exception {
        Host.api();
        // The paused executor holds every AsyncTask background step until runAll, so the sort and
        // the shuffle act on a grid whose first load has not run.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // The screen is built with no intent, so the category is set in AppConfig's static fields
        // beforehand.
        AppConfig.categoryId = "1";
        AppConfig.categoryName = "Action";
        ActivityWallpaperByCategory screen = Robolectric.buildActivity(ActivityWallpaperByCategory.class).setup().get();
        Browsing.menu(screen, R.id.view_count).performIdentifierAction(R.id.view_count, 0);
        Browsing.menu(screen, R.id.shuffle).performIdentifierAction(R.id.shuffle, 0);
        // Releasing the held loads must still fill the grid with 2 rows after sorting and
        // shuffling an empty list.
        loads.runAll();
        list(screen, R.id.recycler_view, 2);
    }

    @Test
    public void memesScreenKeepsItsFeedWhenTheChipsOrARefreshFail() throws Exception {
        // Only api_meme.php gets an answer. The chips' api_category.php request gets a 500 after a
        // delay, so the failure arrives after the feed has loaded.
        Host.Answers api = Host.serve();
        api.put("/gaming/api_meme.php", Browsing.ONE_MEME);
        MemesActivity memes = Robolectric.buildActivity(MemesActivity.class).setup().get();
        Browsing.feedOutlastsFailures(memes.getWindow().getDecorView(), api);
    }

    @Test
    public void memesScreenShowsFeedAndSearchesTwoLetters() throws Exception {
        Host.api();
        MemesActivity memes = Robolectric.buildActivity(MemesActivity.class).setup().get();
        RecyclerView feed = list(memes, R.id.rv_memes_list, 8);
        list(memes, R.id.rv_category, 3);
        // The row at index 5 is bound with an AdView, so the 8-row count covers the ad rows too.
        assertTrue(Browsing.row(feed, 5).findViewById(R.id.adView) instanceof AdView);

        SearchView search = Browsing.search(memes, R.id.action_search);
        // A one-letter query leaves all 8 rows. "LAG" in capitals narrows the feed to one meme
        // titled "Lag strikes again", so the filter ignores case.
        search.setQuery("l", false);
        list(memes, R.id.rv_memes_list, 8);
        search.setQuery("LAG", false);
        assertEquals("Lag strikes again", Browsing.text(list(memes, R.id.rv_memes_list, 1), 0, R.id.meme_title));
        search.setQuery("", false);
        list(memes, R.id.rv_memes_list, 8);
    }

    @Test
    public void chipsFilterTheFeedAndBackClearsTheFilterFirst() throws Exception {
        Host.api();
        MemesActivity memes = Robolectric.buildActivity(MemesActivity.class).setup().get();
        list(memes, R.id.rv_memes_list, 8);
        // Tapping the chip at index 2 cuts the feed to 2 rows and leaves only 1 chip shown.
        Browsing.tap(list(memes, R.id.rv_category, 3), 2, R.id.tv_category);
        RecyclerView feed = list(memes, R.id.rv_memes_list, 2);
        assertEquals("Classic", Browsing.text(feed, 1, R.id.meme_tag));
        list(memes, R.id.rv_category, 1);

        // The first back press only restores 8 rows and 3 chips and does not finish the activity;
        // the second back press finishes it.
        memes.onBackPressed();
        list(memes, R.id.rv_memes_list, 8);
        list(memes, R.id.rv_category, 3);
        assertFalse(memes.isFinishing());
        memes.onBackPressed();
        assertTrue(memes.isFinishing());
    }

    @Test
    public void categoryTabSearchOpensSearchScreenThatSearchesLiveAndRefreshes() throws Exception {
        Host.api();
        MainActivity main = Host.launchMain();
        Browsing.tab(main, CategoryFragment.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Browsing.menu(main, R.id.action_search).performIdentifierAction(R.id.action_search, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchWallpaperActivity.class.getName(), started.getComponent().getClassName());
        SearchWallpaperActivity screen = Robolectric.buildActivity(SearchWallpaperActivity.class, started).setup().get();
        RecyclerView list = list(screen, R.id.recycler_view, 4);
        // Each category row shows its image count, here "2 Photos" for row 0.
        assertEquals("2 Photos", Browsing.text(list, 0, R.id.category_count));

        SearchView search = Browsing.search(screen, R.id.menuSearch);
        search.setQuery("RA", false);
        assertEquals("Racing", Browsing.text(list(screen, R.id.recycler_view, 1), 0, R.id.category_name));
        // The refresh brings back all 4 rows even while "RA" is still in the search box; clearing
        // the query then keeps 4.
        Browsing.pull((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout));
        list(screen, R.id.recycler_view, 4);
        search.setQuery("", false);
        list(screen, R.id.recycler_view, 4);
    }

    @Test
    public void offlineScreensListWhatAnEarlierLoadStored() throws Exception {
        Host.api();
        String firstLoad = RuntimeEnvironment.getApplication().getString(R.string.network_first_load);
        // Offline before any load, the search screen lists 0 rows and toasts the first-load
        // message.
        Browsing.online(false);
        SearchWallpaperActivity search = Robolectric.buildActivity(SearchWallpaperActivity.class).setup().get();
        list(search, R.id.recycler_view, 0);
        assertEquals(firstLoad, ShadowToast.getTextOfLatestToast());

        Browsing.online(true);
        // This online pass launches MainActivity and opens category 2. That stores the data the
        // offline screens list below.
        list(openCategory(2), R.id.recycler_view, 2);

        Browsing.online(false);
        // The toasts are reset so that the count of 0 below covers only the offline screens that
        // have stored data.
        ShadowToast.reset();
        search = Robolectric.buildActivity(SearchWallpaperActivity.class).setup().get();
        assertEquals("Fantasy", Browsing.text(list(search, R.id.recycler_view, 4), 2, R.id.category_name));
        ActivityWallpaperByCategory fantasy = openCategory(2);
        RecyclerView stored = list(fantasy, R.id.recycler_view, 2);
        assertEquals("castle.jpg", tapImage(fantasy, stored, 0).getStringArrayExtra("IMAGE_ARRAY")[0]);
        SearchView tags = Browsing.search(fantasy, R.id.action_search);
        // The tag search also works offline on stored images: "dragon" matches 1 of the 2.
        tags.setQuery("dragon", false);
        list(fantasy, R.id.recycler_view, 1);
        tags.setQuery("", false);
        list(fantasy, R.id.recycler_view, 2);
        assertEquals(0, ShadowToast.shownToastCount());
        // Category 3 was never opened online, so it lists 0 rows and toasts the first-load message
        // again.
        list(openCategory(3), R.id.recycler_view, 0);
        assertEquals(firstLoad, ShadowToast.getTextOfLatestToast());
    }
}
