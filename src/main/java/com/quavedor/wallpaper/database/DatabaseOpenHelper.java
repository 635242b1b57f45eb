package com.quavedor.wallpaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens wallpaper.db, which holds the favourites and the three offline lists. Rows are read back
 * in rowid order, so a list keeps the order it was stored in.
 */
class DatabaseOpenHelper extends SQLiteOpenHelper {

    DatabaseOpenHelper(Context context) {
        // The application context keeps the helper from holding an activity. onCreate runs only
        // for a new file, and onUpgrade is empty, so a schema change needs a version bump and
        // upgrade steps.
        super(context.getApplicationContext(), "wallpaper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // favorites has no key, unlike the other tables, so the same image can be stored more than
        // once.
        db.execSQL("CREATE TABLE IF NOT EXISTS favorites (title TEXT, subtitle TEXT, image_url TEXT, id TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS categories (id TEXT PRIMARY KEY, name TEXT, url TEXT, description TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS category_wallpapers (id TEXT PRIMARY KEY, category_name TEXT,"
                + " image_url TEXT, category_id TEXT, view_count TEXT, tag_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS latest_wallpapers (id TEXT PRIMARY KEY, category_name TEXT,"
                + " image TEXT, view_count TEXT, tag_name TEXT, favorite INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
