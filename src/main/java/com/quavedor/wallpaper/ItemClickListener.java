package com.quavedor.wallpaper;

/**
 * Tap on an item of a list, by its position.
 */
public interface ItemClickListener {

    /**
     * Called with the index of the tapped item in the list the adapter was built from.
     */
    void onItemClick(int position);
}
