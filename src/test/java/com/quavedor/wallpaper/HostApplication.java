package com.quavedor.wallpaper;

import com.facebook.soloader.SoLoader;
import com.karumi.dexter.Dexter;
import com.quavedor.wallpaper.activities.MyApplication;
import com.quavedor.wallpaper.database.FavoritesDatabase;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app under Robolectric, one application per test in one JVM: what a phone's new process gives
 * it. A JVM cannot load Fresco's native libraries, so SoLoader is put in test mode, as a phone's
 * loader would have them ready; and state kept in static fields by an earlier test's "process" is
 * dropped (the open favourites database, FileProvider's folders, Dexter's ongoing request).
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Every reset runs before super.onCreate(), so the app's own start code finds nothing left
        // over from an earlier test in this JVM.
        SoLoader.setInTestMode();
        FavoritesDatabase.DatabaseHelper.INSTANCE.close();
        try {
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If a field is renamed, the run fails here at once rather than letting one test's
            // state leak into the next.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
