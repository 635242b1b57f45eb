package com.quavedor.wallpaper.adapters;

import com.quavedor.wallpaper.model.WallpaperInfo;

import java.util.List;

/**
 * Images handed to NewActivitySlideImage through a static field instead of intent extras.
 */
public class PremiumImages {
    /**
     * The list is shared by reference, and a static field is gone once the process ends.
     */
    public static List<WallpaperInfo> images;
}
