package com.quavedor.wallpaper.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    private static final String[] UNITS = {"K", "M", "B"};

    /**
     * Short form of a count: 999 -> "999", 1500 -> "1.5K", 2000000 -> "2M" (one decimal, cut, not
     * rounded).
     */
    public static String formatCount(long count) {
        // Negative counts also take this branch and print unchanged.
        if (count < 1000) {
            return String.valueOf(count);
        }
        long unitSize = 1000;
        int unit = 0;
        // Stops at B: 5000000000000 gives unitSize 1000000000, 50000 tenths and "5000B".
        while (unit < UNITS.length - 1 && count / 1000 >= unitSize) {
            unitSize *= 1000;
            unit++;
        }
        // unitSize / 10 is one tenth of the unit. For 999999 that is 999999 / 100 = 9999 tenths,
        // shown as "999.9K" and never rounded up to "1M".
        long tenths = count / (unitSize / 10);
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return number + UNITS[unit];
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads and decodes an image; null when that fails.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try {
            // Only spaces are escaped; every other character goes into the URL as given.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            try {
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, so null covers both a
                    // failed download and an unreadable image.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG file in the cache folder and returns its FileProvider content
     * URI; null when the file cannot be written.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // The file name is fixed, so each call overwrites the last shared image. A URI from an
        // earlier call then shows the new picture.
        File file = new File(context.getCacheDir(), "shared_image.jpg");
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                // Quality 100; JPEG keeps no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            return null;
        }
        // The authority must match a FileProvider declared as <package>.fileprovider whose paths
        // include the cache folder, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Empties the app's cache folder, where the image loaders keep their disk caches.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Depth first: a folder's contents go before the folder itself, because File.delete fails on a
     * non-empty folder. listFiles gives null for a plain file, which ends the recursion.
     */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            // The result is ignored, so a file that cannot be deleted stays. The cache folder
            // itself is kept.
            file.delete();
        }
    }
}
