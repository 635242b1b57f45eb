package com.quavedor.wallpaper.utilities;

import android.support.design.widget.AppBarLayout;

/**
 * The app bar's scrolling behaviour, set on the tab screens' AppBarLayout.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    /**
     * Adds nothing to AppBarLayout.Behavior; the default scrolling applies unchanged.
     */
    public AppBarLayoutBehavior() {
    }
}
