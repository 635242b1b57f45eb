package com.quavedor.wallpaper;

import com.facebook.soloader.SoLoader;
import com.quavedor.wallpaper.activities.MyApplication;

/**
 * The app under Robolectric: a JVM cannot load Fresco's native libraries, so SoLoader is put in
 * test mode first, as a phone's loader would have them ready. Nothing else differs.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
