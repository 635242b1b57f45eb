/*
 * Reads and writes the favorites table as Banner objects over the shared DatabaseHelper.INSTANCE
 * connection. Every operation goes through reopened, which opens the database first if it was
 * never opened or was closed, so callers need not open it. Favourites are matched by the subtitle
 * column, which holds the banner's image name.
 */
package com.quavedor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavedor.wallpaper.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked images. Uses the database of DatabaseHelper.INSTANCE, reopening it when a viewer has
 * closed it.
 */
public class FavoritesDatabase {

    private Context context;

    public FavoritesDatabase(Context context) {
        this.context = context;
    }

    public void addFavorite(Banner banner) {
        ContentValues values = new ContentValues();
        // Columns as written: subtitle gets getImage and image_url gets getViewCount. The table
        // has no key, so adding the same banner twice stores two rows, and removeFavorite then
        // deletes both.
        values.put("title", banner.getTitle());
        values.put("subtitle", banner.getImage());
        values.put("image_url", banner.getViewCount());
        values.put("id", banner.getId());
        DatabaseHelper.INSTANCE.reopened(context).insert("favorites", null, values);
    }

    /**
     * Removes the favourites of the banner's image file name.
     */
    public void removeFavorite(Banner banner) {
        DatabaseHelper.INSTANCE.reopened(context).delete("favorites", "subtitle = ?", new String[]{banner.getImage()});
    }

    public List<Banner> findByImage(String image) {
        return query("subtitle = ?", new String[]{image});
    }

    public List<Banner> getAllFavorites() {
        return query(null, null);
    }

    private List<Banner> query(String selection, String[] selectionArgs) {
        List<Banner> banners = new ArrayList<>();
        // A null selection returns every row; each row becomes a Banner from the four columns in
        // the order selected.
        Cursor cursor = DatabaseHelper.INSTANCE.reopened(context).query("favorites",
                new String[]{"title", "subtitle", "image_url", "id"}, selection, selectionArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                banners.add(new Banner(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return banners;
    }

    /**
     * The one open favourites database, which the viewers open and close in their lifecycle.
     */
    public enum DatabaseHelper {
        INSTANCE;

        private DatabaseOpenHelper helper;
        private SQLiteDatabase database;

        /**
         * Opens only when closed, so repeated calls reuse the connection; reopening after close
         * builds a new DatabaseOpenHelper.
         */
        public synchronized void open(Context context) {
            if (isClosed()) {
                helper = new DatabaseOpenHelper(context);
                database = helper.getWritableDatabase();
            }
        }

        /**
         * After this isClosed reports true and the next reopened call opens again; before any open
         * it does nothing.
         */
        public synchronized void close() {
            if (helper != null) {
                helper.close();
            }
        }

        public synchronized boolean isClosed() {
            return database == null || !database.isOpen();
        }

        private synchronized SQLiteDatabase reopened(Context context) {
            open(context);
            return database;
        }
    }
}
