/*
 * Stores UserProfile rows in the category_wallpapers table and reads back those of one category,
 * using its own DatabaseOpenHelper for each call.
 */
package com.quavedor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavedor.wallpaper.model.UserProfile;

import java.util.ArrayList;

/**
 * The wallpapers of each category, kept for the offline list.
 */
public class WallpaperDbHelper {

    private DatabaseOpenHelper helper;

    public WallpaperDbHelper(Context context) {
        helper = new DatabaseOpenHelper(context);
    }

    /**
     * Stores the wallpaper, replacing the one of the same id.
     */
    public void insertWallpaper(UserProfile wallpaper) {
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getId());
        values.put("category_name", wallpaper.getCategoryName());
        values.put("image_url", wallpaper.getImageUrl());
        values.put("category_id", wallpaper.getCategoryId());
        values.put("view_count", wallpaper.getViewCount());
        values.put("tag_name", wallpaper.getTagName());
        // CONFLICT_REPLACE keys on id alone, so a wallpaper stored again under another category id
        // moves to that category rather than appearing in both; a replaced row also moves to the
        // end of the rowid order.
        helper.getWritableDatabase().insertWithOnConflict("category_wallpapers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<UserProfile> getWallpapersByCategory(String categoryId) {
        ArrayList<UserProfile> wallpapers = new ArrayList<>();
        // Only rows whose category_id equals the argument are read, in rowid order; an unknown id
        // gives an empty list. Each row fills a new UserProfile through its setters, column by
        // column.
        Cursor cursor = helper.getWritableDatabase().query("category_wallpapers",
                new String[]{"id", "category_name", "image_url", "category_id", "view_count", "tag_name"},
                "category_id = ?", new String[]{categoryId}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                UserProfile wallpaper = new UserProfile();
                wallpaper.setId(cursor.getString(0));
                wallpaper.setCategoryName(cursor.getString(1));
                wallpaper.setImageUrl(cursor.getString(2));
                wallpaper.setCategoryId(cursor.getString(3));
                wallpaper.setViewCount(cursor.getString(4));
                wallpaper.setTagName(cursor.getString(5));
                wallpapers.add(wallpaper);
            }
        } finally {
            cursor.close();
        }
        return wallpapers;
    }
}
