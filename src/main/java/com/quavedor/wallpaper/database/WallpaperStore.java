/*
 * Stores WallpaperInfo rows in the latest_wallpapers table and reads them all back;
 * TimerActivity's receiver cycles through this list when it changes the wallpaper.
 */
package com.quavedor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavedor.wallpaper.model.WallpaperInfo;

import java.util.ArrayList;

/**
 * The latest wallpapers, kept for the offline list.
 */
public class WallpaperStore {

    private DatabaseOpenHelper helper;

    public WallpaperStore(Context context) {
        helper = new DatabaseOpenHelper(context);
    }

    /**
     * Stores the wallpaper, replacing the one of the same id.
     */
    public void insertWallpaper(WallpaperInfo wallpaper) {
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getId());
        values.put("category_name", wallpaper.getCategoryName());
        values.put("image", wallpaper.getImage());
        values.put("view_count", wallpaper.getViewCount());
        values.put("tag_name", wallpaper.getTagName());
        // The promo flag is kept in the favorite column as 1 or 0, and getWallpapers restores it
        // by comparing that column with 1.
        values.put("favorite", wallpaper.isPromo() ? 1 : 0);
        helper.getWritableDatabase().insertWithOnConflict("latest_wallpapers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<WallpaperInfo> getWallpapers() {
        ArrayList<WallpaperInfo> wallpapers = new ArrayList<>();
        Cursor cursor = helper.getWritableDatabase().query("latest_wallpapers",
                new String[]{"category_name", "image", "id", "view_count", "tag_name", "favorite"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The projection order category_name, image, id, view_count, tag_name is the order
                // the constructor gets its five strings in, so reordering the query columns
                // changes what each argument receives.
                WallpaperInfo wallpaper = new WallpaperInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
                wallpaper.setPromo(cursor.getInt(5) == 1);
                wallpapers.add(wallpaper);
            }
        } finally {
            cursor.close();
        }
        return wallpapers;
    }
}
