package com.quavedor.wallpaper;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.adapters.RecentWallpaperAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (README): the API stand-in, then MainActivity launched as the phone's launcher
 * does; prints what the screen says and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host.api();
        final MainActivity activity = Host.launchMain();
        final View root = activity.getWindow().getDecorView();
        // Waits until a RecentWallpaperAdapter list has more than two child views, that is, until
        // loaded rows have been bound.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : Host.find(root, RecyclerView.class)) {
                    if (list.getAdapter() instanceof RecentWallpaperAdapter && list.getChildCount() > 2) {
                        return true;
                    }
                }
                return false;
            }
        });
        // let the images arrive
        long end = System.currentTimeMillis() + 3000;
        // For about 3 s the looper gets a pass every 100 ms.
        while (System.currentTimeMillis() < end) {
            Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // True at once, so each waitFor is made only for the pending work it lets run.
                    return true;
                }
            });
            Thread.sleep(100);
        }
        // Only the latest dialog is reported, and only its first TextView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + Host.find(dialog.getWindow().getDecorView(), TextView.class).get(0).getText());
        }
        TabLayout tabs = Host.find(root, TabLayout.class).get(0);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        }
        System.out.println(titles);
        for (RecyclerView list : Host.find(root, RecyclerView.class)) {
            // getGlobalVisibleRect is false for the lists of tabs that are off screen, so only the
            // shown tab's rows print.
            if (list.getAdapter() instanceof RecentWallpaperAdapter && list.getGlobalVisibleRect(new Rect())) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    List<TextView> texts = Host.find(list.getChildAt(i), TextView.class);
                    StringBuilder row = new StringBuilder("Wallpaper:");
                    for (TextView text : texts) {
                        // Labels hidden inside a row are left out.
                        if (text.isShown()) {
                            row.append(" ").append(text.getText());
                        }
                    }
                    System.out.println(row);
                }
            }
        }
        // Draws the decor view at its laid-out size. The NATIVE graphics mode is what makes the
        // PNG hold real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A target folder must exist under the working directory, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
