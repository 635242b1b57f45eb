package com.quavedor.wallpaper.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * The screens keep one; it holds no state.
     */
    public NetworkUtils(Context context) {
    }

    public static boolean isNetworkConnected(Context context) {
        // There is no active network when the info is null, and that counts as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GETs the url and returns the body as UTF-8 text; null on any failure or a non-2xx answer.
     */
    public static String downloadString(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both in milliseconds, so a stalled connect or a stalled read ends in null after 20 s
            // instead of hanging.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            try {
                int code = connection.getResponseCode();
                // Callers get null both for an error answer and for no connection, so they cannot
                // tell the two apart.
                if (code < 200 || code > 299) {
                    return null;
                }
                InputStream input = connection.getInputStream();
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    return body.toString("UTF-8");
                } finally {
                    input.close();
                }
            } finally {
                // Runs even after the early return or a failed read.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
