// Stand-in for OmegaIntentBuilder, which no registry here serves: downloads the files to share into the cache folder and builds an ACTION_SEND intent for the
// downloaded file (one file: the app shares one image at a time).
package com.omega_r.libs.omegaintentbuilder.builders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback;
import com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ShareIntentBuilder {

    private final Context context;
    private String[] urls;

    public ShareIntentBuilder(Context context) {
        this.context = context;
    }

    public ShareIntentBuilder filesUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    public void download(final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                boolean success = true;
                for (String url : urls) {
                    // getLastPathSegment gives the name URL-decoded ("%20" becomes a space).
                    file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
                    try {
                        save(url, file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                final File sharedFile = file;
                final boolean downloaded = success;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType(sharedFile.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg");
                        if (downloaded) {
                            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileprovider", sharedFile));
                            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        callback.onDownloaded(downloaded, new ContextIntentHandler(context, send));
                    }
                });
            }
        }).start();
    }

    private static void save(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
