package com.quavedor.wallpaper.network;

/**
 * The category chosen in the categories list, read by the category wallpapers screen.
 */
public class AppConfig {

    /**
     * Set both before starting the category screen. They keep the last choice until overwritten.
     */
    public static String categoryId;
    public static String categoryName;
}
