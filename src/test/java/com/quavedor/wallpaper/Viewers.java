package com.quavedor.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavedor.wallpaper.activities.ActivitySlideImage;
import com.quavedor.wallpaper.activities.ActivityWallpaperByCategory;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.adapters.WallpaperGridAdapter;
import com.quavedor.wallpaper.network.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the viewer and favourites tests: the screens opened as the user opens them. */
final class Viewers {

    private Viewers() {
    }

    /** A category picked as CategoryAdapter picks it, then a tap on its grid's item at position. */
    static ActivityController<ActivitySlideImage> fromCategory(String id, String name, int position) throws Exception {
        // Set before the grid is built, as a tap on a category would set them.
        AppConfig.categoryId = id;
        AppConfig.categoryName = name;
        ActivityWallpaperByCategory grid = Robolectric.buildActivity(ActivityWallpaperByCategory.class).setup().get();
        tap((RecyclerView) grid.findViewById(R.id.recycler_view), position);
        // The started intent builds the viewer, so its extras reach it as they would in the app.
        return Robolectric.buildActivity(ActivitySlideImage.class, shadowOf(grid).getNextStartedActivity()).setup();
    }

    /** Taps the picture of a grid's item, once the grid shows it. */
    static void tap(final RecyclerView list, final int position) throws Exception {
        // Items are bound only after the grid's data loads, so the holder stays null until then.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item).performClick();
    }

    /** The launcher's MainActivity, then the drawer's Favorites item; returns the favourites grid. */
    static RecyclerView favoritesTab(MainActivity main) throws Exception {
        Host.drawer(main, R.id.drawer_favorite);
        final View root = main.getWindow().getDecorView();
        Host.waitFor(() -> grid(root) != null);
        return grid(root);
    }

    private static RecyclerView grid(View root) {
        // Gives null until a grid with a WallpaperGridAdapter is attached, so callers poll it.
        List<RecyclerView> lists = Host.find(root, RecyclerView.class);
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof WallpaperGridAdapter) {
                return list;
            }
        }
        return null;
    }

    /** Clicks the button or menu item, then waits for the toast of the save. */
    static String save(Activity viewer, int id) throws Exception {
        // Counted before the click, so an earlier toast is not taken for this save's.
        final int toasts = ShadowToast.shownToastCount();
        press(viewer, id);
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the button or menu item, then waits for the chooser; returns the intent it offers. */
    static Intent chooser(final Activity viewer, int id) throws Exception {
        press(viewer, id);
        Host.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the intent that was actually built in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A view's click, or for an id of the options menu, the menu item's. */
    static void press(Activity viewer, int id) {
        // Options menu ids have no view in the layout, so findViewById gives null for them.
        if (viewer.findViewById(id) != null) {
            viewer.findViewById(id).performClick();
        } else {
            shadowOf(viewer).clickMenuItem(id);
        }
    }

    /** The file behind the app's FileProvider URI (its one root is the cache folder). */
    static byte[] read(Uri uri) throws Exception {
        assertEquals("com.quavedor.wallpaper.fileprovider", uri.getAuthority());
        assertEquals("cache", uri.getPathSegments().get(0));
        // Only the last segment is kept: the cache root maps straight to getCacheDir(), with no
        // subfolders.
        return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment()).toPath());
    }

    /** Both decode to a picture of the same size. */
    static void assertSameImage(byte[] expected, byte[] actual) {
        Bitmap want = BitmapFactory.decodeByteArray(expected, 0, expected.length);
        Bitmap got = BitmapFactory.decodeByteArray(actual, 0, actual.length);
        // Compared as one string, so a failure shows both sizes.
        assertEquals(want.getWidth() + "x" + want.getHeight(), got.getWidth() + "x" + got.getHeight());
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "QuavedorWallpapers");
    }

    static byte[] saved(String name) throws Exception {
        // The app saves each image as "Image__" plus the uploaded name.
        return Files.readAllBytes(new File(folder(), "Image__" + name).toPath());
    }

    static byte[] upload(String name) throws Exception {
        // Relative to the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/server/data/upload", name).toPath());
    }
}
