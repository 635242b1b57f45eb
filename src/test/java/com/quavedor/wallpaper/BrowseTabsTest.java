package com.quavedor.wallpaper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.quavedor.wallpaper.activities.ActivityWallpaperByCategory;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.NewActivitySlideImage;
import com.quavedor.wallpaper.fragments.CategoryFragment;
import com.quavedor.wallpaper.fragments.FeedFragment;
import com.quavedor.wallpaper.fragments.RecentFragment;
import com.quavedor.wallpaper.fragments.RecentWallpapersFragment;
import com.quavedor.wallpaper.network.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four main tabs and their rules: promo entry, search, offline lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTabsTest {

    @Test
    public void recentTabListsNewestAndTapOpensViewer() throws Exception {
        Host.api();
        MainActivity activity = Host.launchMain();
        // Row 0 is the promo entry while the cars app is missing, so wallpapers start at index 1.
        RecyclerView list = Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 9);
        assertEquals("Retro", Browsing.text(list, 1, R.id.txt_cat));
        assertEquals("Fantasy", Browsing.text(list, 2, R.id.txt_cat));

        // The viewer must take the tapped wallpaper's category as its toolbar title.
        Browsing.tap(list, 2, R.id.item);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        NewActivitySlideImage slide = Robolectric.buildActivity(NewActivitySlideImage.class, viewer).setup().get();
        assertEquals("Fantasy", ((Toolbar) slide.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void categoryTabListsCategoriesAndTapOpensThem() throws Exception {
        Host.api();
        MainActivity activity = Host.launchMain();
        // 4 rows; row 1 is checked, and its count reads "2 Photos".
        RecyclerView list = Browsing.list(Browsing.tab(activity, CategoryFragment.class), R.id.recycler_view, 4);
        assertEquals("Racing", Browsing.text(list, 1, R.id.category_name));
        assertEquals("2 Photos", Browsing.text(list, 1, R.id.category_count));

        // The field is static, so it is cleared first. Then only this tap can have set it.
        AppConfig.categoryId = null;
        Browsing.tap(list, 1, R.id.relativeLayout);
        assertEquals(ActivityWallpaperByCategory.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", AppConfig.categoryId);
        assertEquals("Racing", AppConfig.categoryName);
    }

    @Test
    public void popularTabListsMostViewedFirst() throws Exception {
        Host.api();
        RecyclerView list = Browsing.list(Browsing.tab(Host.launchMain(), RecentWallpapersFragment.class), R.id.recycler_view, 9);
        assertEquals("Fantasy", Browsing.text(list, 1, R.id.txt_cat));
        // Starts after the promo row; each view count must be no smaller than the next. parseLong
        // would throw on a shortened count such as "1.5K".
        for (int i = 2; i < 9; i++) {
            assertTrue(Long.parseLong(Browsing.text(list, i - 1, R.id.tvView)) >= Long.parseLong(Browsing.text(list, i, R.id.tvView)));
        }
    }

    @Test
    public void popularLoadEndingAfterTheScreenClosedShowsNothing() throws Exception {
        Host.api();
        // Background loads are held back and run only after the activity is destroyed. The test
        // passes if delivering the late result throws nothing.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Browsing.tab(main.get(), RecentWallpapersFragment.class);
        main.pause().stop().destroy();
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumTabKeepsItsFeedWhenTheChipsOrARefreshFail() throws Exception {
        // Only the meme path gets an answer, so the chips and a later refresh fail, and the loaded
        // feed must stay.
        Host.Answers api = Host.serve();
        api.put("/gaming/api_meme.php", Browsing.ONE_MEME);
        Browsing.feedOutlastsFailures(Browsing.tab(Host.launchMain(), FeedFragment.class), api);
    }

    @Test
    public void premiumTabShowsMemesWithAdRowsAndChipsFilter() throws Exception {
        Host.api();
        View tab = Browsing.tab(Host.launchMain(), FeedFragment.class);
        // 8 rows, with an ad row at index 5 and a meme title at index 1.
        RecyclerView memes = Browsing.list(tab, R.id.rv_memes_list, 8);
        RecyclerView chips = Browsing.list(tab, R.id.rv_category, 3);
        assertTrue(Browsing.row(memes, 5).findViewById(R.id.adView) instanceof AdView);
        assertEquals("Lag strikes again", Browsing.text(memes, 1, R.id.meme_title));

        // A chip tap narrows the memes to 2 rows and leaves a single chip.
        Browsing.tap(chips, 1, R.id.tv_category);
        Browsing.list(tab, R.id.rv_memes_list, 2);
        assertEquals("Funny", Browsing.text(memes, 0, R.id.meme_tag));
        assertEquals(1, chips.getAdapter().getItemCount());
    }

    @Test
    public void promoEntryOnlyWhileCarsAppMissing() throws Exception {
        Host.api();
        MainActivity activity = Host.launchMain();
        View tab = Browsing.tab(activity, RecentFragment.class);
        RecyclerView list = Browsing.list(tab, R.id.recycler_view, 9);
        // The promo title ends in a star character.
        assertEquals("Car wallpapers \u2b50", Browsing.text(list, 0, R.id.txt_cat));
        Browsing.tap(list, 0, R.id.item);
        // While the package is absent, tapping the promo opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.ririoapps.cars",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Installing the package and pulling to refresh must drop the promo, leaving 8 rows with
        // wallpapers from index 0.
        PackageInfo cars = new PackageInfo();
        cars.packageName = "com.ririoapps.cars";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cars);
        Browsing.pull((SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout));
        Browsing.list(tab, R.id.recycler_view, 8);
        assertEquals("Retro", Browsing.text(list, 0, R.id.txt_cat));
    }

    @Test
    public void searchFiltersOnCategoryTagOrTwoLettersAndEmptyRestores() throws Exception {
        Host.api();
        MainActivity activity = Host.launchMain();
        View recent = Browsing.tab(activity, RecentFragment.class);
        Browsing.list(recent, R.id.recycler_view, 9);
        SearchView search = Browsing.search(activity, R.id.action_search);
        // Matching ignores case, so "FANTASY" still finds the Fantasy wallpapers.
        search.setQuery("FANTASY", false);
        RecyclerView list = Browsing.list(recent, R.id.recycler_view, 2);
        assertEquals("Fantasy", Browsing.text(list, 1, R.id.txt_cat));
        // "drift" names no category, so the match must come from the tags.
        search.setQuery("drift", false);
        assertEquals("Racing", Browsing.text(Browsing.list(recent, R.id.recycler_view, 1), 0, R.id.txt_cat));
        // An empty query restores all 9 rows.
        search.setQuery("", false);
        Browsing.list(recent, R.id.recycler_view, 9);

        View feed = Browsing.tab(activity, FeedFragment.class);
        Browsing.list(feed, R.id.rv_memes_list, 8);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Tab 3 is selected so that the toolbar search now filters the feed. The search view is
        // fetched again for it.
        search = Browsing.search(activity, R.id.action_search);
        // One letter leaves all 8 rows; filtering starts at two letters.
        search.setQuery("c", false);
        Browsing.list(feed, R.id.rv_memes_list, 8);
        search.setQuery("cl", false);
        assertEquals("Classic", Browsing.text(Browsing.list(feed, R.id.rv_memes_list, 2), 1, R.id.meme_tag));
        search.setQuery("", false);
        Browsing.list(feed, R.id.rv_memes_list, 8);
    }

    @Test
    public void offlineTabsListWhatAnEarlierLoadStored() throws Exception {
        Host.api();
        String firstLoad = RuntimeEnvironment.getApplication().getString(R.string.network_first_load);
        // The first start is offline with nothing stored, so the lists are empty and the
        // first-load toast shows.
        Browsing.online(false);
        MainActivity activity = Host.launchMain();
        Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 0);
        Browsing.list(Browsing.tab(activity, CategoryFragment.class), R.id.recycler_view, 0);
        assertEquals(firstLoad, ShadowToast.getTextOfLatestToast());

        // An online start fills the store from the Recent, Popular and Category lists.
        Browsing.online(true);
        activity = Host.launchMain();
        Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 9);
        Browsing.list(Browsing.tab(activity, RecentWallpapersFragment.class), R.id.recycler_view, 9);
        Browsing.list(Browsing.tab(activity, CategoryFragment.class), R.id.recycler_view, 4);

        // Offline again, the lists come from the store: 8 recent rows instead of the 9 shown
        // online.
        Browsing.online(false);
        ShadowToast.reset();
        activity = Host.launchMain();
        RecyclerView recent = Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 8);
        RecyclerView categories = Browsing.list(Browsing.tab(activity, CategoryFragment.class), R.id.recycler_view, 4);
        assertEquals("Retro", Browsing.text(categories, 3, R.id.category_name));
        // The stored order is not asserted, so the sorted first letters are compared: two A, two F
        // and four R categories.
        char[] stored = new char[8];
        for (int i = 0; i < 8; i++) {
            stored[i] = Browsing.text(recent, i, R.id.txt_cat).charAt(0);
        }
        Arrays.sort(stored);
        assertEquals("AAFFRRRR", new String(stored));
        // a search on the stored list, then back to all of it
        SearchView search = Browsing.search(activity, R.id.action_search);
        search.setQuery("fantasy", false);
        Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 2);
        search.setQuery("", false);
        Browsing.list(Browsing.tab(activity, RecentFragment.class), R.id.recycler_view, 8);
        // No toast appears when stored data is there, even through a search.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
