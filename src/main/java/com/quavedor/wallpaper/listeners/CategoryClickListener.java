package com.quavedor.wallpaper.listeners;

/**
 * Tap on a category (a meme tag or chip), by its name.
 */
public interface CategoryClickListener {

    /**
     * Receives only the tapped category's name, with no position or id.
     */
    void onCategorySelected(String category);
}
