/*
 * Stores Category records in the categories table and reads them all back, each call getting the
 * writable database from its own DatabaseOpenHelper.
 */
package com.quavedor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavedor.wallpaper.model.Category;

import java.util.ArrayList;

/**
 * The categories, kept for the offline list.
 */
public class WallpaperDatabase {

    private DatabaseOpenHelper helper;

    public WallpaperDatabase(Context context) {
        helper = new DatabaseOpenHelper(context);
    }

    /**
     * Stores the category, replacing the one of the same id.
     */
    public void insertCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("name", category.getName());
        values.put("url", category.getUrl());
        // The photo count goes into the description column and returns as the fourth Category
        // constructor argument in getCategories. With CONFLICT_REPLACE, a category already stored
        // under the same id is deleted and reinserted, so it gets a new rowid and moves to the end
        // of the read order.
        values.put("description", category.getPhotoCount());
        helper.getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = helper.getWritableDatabase().query("categories",
                new String[]{"id", "name", "url", "description"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                categories.add(new Category(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }
}
