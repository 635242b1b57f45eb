/*
 * Shows wallpaper images from a remote server in a swipeable pager, and lets the user share, save,
 * set as wallpaper or favorite the image on the current page. The image list comes from one of
 * four places: the shared list in RecentWallpaperAdapter, the premium list, a parcelable list in
 * the launching intent, or a single image fetched by id over Volley. After that, every action
 * reads `listImages` at `pager.getCurrentItem()`. Favorites are kept in FavoritesDatabase, whose
 * helper is opened in onCreate and onResume and closed in onPause and onDestroy. Counters kept in
 * Preferences decide when an interstitial ad is shown and limit saves to 30 before a 240-minute
 * wait.
 */
package com.quavedor.wallpaper.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.adapters.PremiumImages;
import com.quavedor.wallpaper.adapters.RecentWallpaperAdapter;
import com.quavedor.wallpaper.database.FavoritesDatabase;
import com.quavedor.wallpaper.model.Banner;
import com.quavedor.wallpaper.model.WallpaperInfo;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.Preferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to show images in a pager and set them as wallpaper, save, share or add them to favorites.
 */
public class NewActivitySlideImage extends AppCompatActivity implements SensorEventListener {

    /**
     * Pages are backed by `listImages`, so the pager's current item is the index every button and
     * menu action uses.
     */
    ViewPager pager;
    private Toolbar toolbar;
    private Menu menu;
    private LikeButton likeButton;
    private ImageButton setWallpaperFab, saveFab;
    public FavoritesDatabase db;
    /**
     * Only passed to `handler.removeCallbacks` in onDestroy.
     */
    Runnable pendingCallback;
    /**
     * `currentPosition` is refreshed from the pager before each action. In the "id" and "premium"
     * paths it keeps its default of 0, which is why those paths open on the first image.
     * `lastPosition` is set in onCreate to the last valid index.
     */
    int currentPosition, lastPosition;
    /**
     * Set first by the constructor, then possibly replaced in onCreate or by the Volley response
     * in loadImageDetails.
     */
    List<WallpaperInfo> listImages;
    /**
     * Scratch values that handlers overwrite each time they read the current image.
     */
    String imageName,title,viewcount;
    DisplayImageOptions options;
    Handler handler;

    /**
     * Singleton helper that is opened and closed with the activity lifecycle, separately from
     * `db`.
     */
    private FavoritesDatabase.DatabaseHelper databaseHelper;

    private Preferences prefs;
    private InterstitialAd mInterstitialAd;

    /**
     * Minute precision, so a stored `download_time` parses back without seconds, and the
     * 240-minute window is measured from the minute of the last save.
     */
    private SimpleDateFormat dateFormat;
    private Date currentTime;
    private AlertDialog maximumDownloadDialog;
    private TextView tvViewCount;
    /**
     * Chooses between the limited save path and the unlimited save path in saveFab's click
     * handler. Nothing in this class sets it to false.
     */
    private boolean isFirstDownload = true;
    /**
     * In-memory copy of `download_count_new`, checked next to the stored value against the limit
     * of 30.
     */
    private int tempDownloadedCount = 0;
    /**
     * Records which button asked for storage permission: 1 means set wallpaper and 2 means save.
     * Once permission is granted, that button's click is replayed.
     */
    private int requestForPermission = 0;
    /**
     * Runs before onCreate. It points `listImages` at the same list object RecentWallpaperAdapter
     * holds, not a copy, so `clear()` in the premium path empties that shared list for its other
     * users too.
     */
    public NewActivitySlideImage() {
        listImages = RecentWallpaperAdapter.sharedWallpapers;
        dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
    }
    boolean playing = false;


    //sensors
    private SensorManager mSensorManager;
    private boolean isWhiteText=false;
    private long startTime;


    /**
     * Reports one view of the image to the server and does nothing with the reply, since both
     * listeners are empty. It is called whenever an image becomes current.
     */
    private void incrementViewCount(final String imageId){
        final String URL = "http://wallpapers.example/gaming/updateviewcount.php?img_id=" +imageId;
        JsonObjectRequest viewCountRequest=new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        int socketTimeout = 20000;
        // A 20000 ms timeout with a max retry count of 0, so a request that times out is dropped
        // rather than sent again.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        viewCountRequest.setRetryPolicy(policy);
        MyApplication.getRequestQueue(getApplicationContext()).add(viewCountRequest);
    }

    /**
     * Fetches one image's details by id with a form POST. It blocks the screen with a
     * non-cancelable progress dialog until the reply or an error arrives. On success it rebuilds
     * the pager with a one-item list. This runs from onCreate before `db` is assigned, which works
     * because Volley delivers the reply on the main thread after onCreate has returned.
     */
    private void loadImageDetails(final String id) {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://wallpapers.example/gaming/api_image_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            // Only JSONException is caught. A missing "view_count" makes
                            // `getString` throw and leaves the pager without an adapter, while the
                            // `optString` fields fall back to empty strings.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectImage = jsonObject.optJSONObject("image");

                            WallpaperInfo wallpaperInfo = new WallpaperInfo();
                            wallpaperInfo.setPromo(false);
                            wallpaperInfo.setCategoryName(jsonObjectImage.optString("category_name"));
                            wallpaperInfo.setImage(jsonObjectImage.optString("image"));
                            wallpaperInfo.setViewCount(jsonObjectImage.getString("view_count"));
                            wallpaperInfo.setId(id);

                            // Replaces whatever list the constructor set with a fresh one-element
                            // list, so index 0 is the only valid position.
                            listImages=new ArrayList<>();
                            listImages.add(wallpaperInfo);

                            ImagePagerAdapter adapter = new ImagePagerAdapter();
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(0);

                            // `currentPosition` is still 0 here because onCreate does not assign
                            // it in the "id" path, so this reads the single loaded image.
                            tvViewCount.setText(ImageUtils.formatCount(Long.parseLong(listImages.get(currentPosition).getViewCount())));
                            incrementViewCount(listImages.get(currentPosition).getId());

                            toolbar.setTitle(listImages.get(currentPosition).getCategoryName());
                            refreshLikeButton();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the dialog is closed, and the pager keeps no
                        // adapter, so no image is shown.
                        pDialog.dismiss();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);

                return params;
            }
        };
        MyApplication.getRequestQueue(this).add(stringRequest);
    }


    /**
     * If no ad has finished loading, this trigger is skipped without waiting. The onAdClosed
     * listener in onCreate loads the next ad after each one is shown.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * The dialog is kept in a field so the OK text's click listener can dismiss it. The window
     * layout is set after `create()` so the dialog spans the full screen width.
     */
    private void showMaxDownloadsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogNew);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_maximum, null);
        TextView okText = (TextView) view.findViewById(R.id.tvOk);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maximumDownloadDialog.dismiss();
            }
        });
        builder.setView(view);
        maximumDownloadDialog = builder.create();

        maximumDownloadDialog.setCancelable(true);
        Window window = maximumDownloadDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        maximumDownloadDialog.show();
    }

    /**
     * Requesting permission to Write on External Storage
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        // Asks for write access through Dexter. When access is granted, it replays the click of
        // the button recorded in `requestForPermission`, and that handler checks permission again
        // and now proceeds. `onSameThread` keeps the callbacks on the calling main thread, so
        // `performClick` runs on the UI thread.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (requestForPermission == 1) {
                                setWallpaperFab.performClick();
                            } else if (requestForPermission == 2) {
                                saveFab.performClick();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // permission is denied permenantly, navigate user to app settings
                            showPermissionDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permisson_title);
        builder.setMessage(R.string.permisson_message);

        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Opens the system details page for this app's package, where the user can grant storage
     * access by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Adds image to Favorites
     *
     * @param position, the position of the image which needs to be added to favorite.
     */
    public void addToFavorites(int position) {
        // Saves category, image file name, view count and id into a Banner. It also sets the like
        // button so its state matches when this is called from the menu rather than from the
        // button.
        title = listImages.get(position).getCategoryName();
        imageName = listImages.get(position).getImage();
        viewcount = listImages.get(position).getViewCount();
        Banner banner = new Banner(title, imageName,viewcount,listImages.get(position).getId());
        db.addFavorite(banner);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
        likeButton.setLiked(true);
    }

    /**
     * Removes image from Favorites
     *
     * @param position, the position of the image which needs to be removed from favorite.
     */
    public void removeFromFavorites(int position) {
        imageName = listImages.get(position).getImage();
        // The Banner here is built from the image file name alone, so removal is matched by file
        // name.
        Banner banner = new Banner(imageName);
        db.removeFavorite(banner);
        Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
        likeButton.setLiked(false);
    }

    /**
     * Refreshes the Like Button according to whether current image is in Favorite or not.
     */
    public void refreshLikeButton() {
        // If no favorite row matches, the button is shown unliked. If the first row's image equals
        // the current one, it is shown liked. Otherwise the button keeps its state. The null check
        // covers the case where no list was ever set.
        int position = pager.getCurrentItem();
        if (listImages != null) {
            String currentImage = listImages.get(position).getImage();
            List<Banner> fav = db.findByImage(currentImage);
            if (fav.size() == 0) {
                likeButton.setLiked(false);
            } else if (fav.get(0).getImage().equals(currentImage)) {
                likeButton.setLiked(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_image);


        // The index of the tapped image in the list passed by the caller. It is used only in the
        // parcelable-list path.
        final int pos=getIntent().getIntExtra("POSITION_ID", 0);


        pager = (ViewPager) findViewById(R.id.image_slider);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));

        tvViewCount=(TextView)toolbar.findViewById(R.id.tvView);



        // The image list comes from one of three intent cases. An "id" extra loads one image from
        // the server. A "premium" value for "migratedFrom" uses PremiumImages. Otherwise the
        // intent carries its own list.
        if (getIntent().hasExtra("id")) {
            loadImageDetails(getIntent().getStringExtra("id"));
        }
        else {
            if (getIntent().hasExtra("migratedFrom")) {
                String migratedFrom = getIntent().getStringExtra("migratedFrom");
                // Only the "premium" value changes the list. Any other "migratedFrom" value keeps
                // the shared list from the constructor.
                if (migratedFrom.equals("premium")) {
                    if (listImages != null) {
                        listImages.clear();
                        listImages = PremiumImages.images;
                    }
                }
            } else {
                listImages = getIntent().getParcelableArrayListExtra("images");
                currentPosition = pos;
                // A leading promo entry is dropped and the start index shifted back by one so it
                // still points at the tapped image. For example, POSITION_ID 5 with a promo at
                // index 0 becomes index 4 after the removal.
                if (listImages != null && listImages.size() > 0 && listImages.get(0).isPromo()) {
                    listImages.remove(0);
                    currentPosition--;
                }
            }


            toolbar.setTitle(listImages.get(currentPosition).getCategoryName());
            ImagePagerAdapter adapter = new ImagePagerAdapter();
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPosition);


            // The stored view count is a string, parsed to a long before formatting.
            tvViewCount.setText(ImageUtils.formatCount(Long.parseLong(listImages.get(currentPosition).getViewCount())));
            incrementViewCount(listImages.get(currentPosition).getId());
        }

        prefs = new Preferences(this);


        //admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading on close means a fresh ad is ready for the next trigger.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The toolbar title was set above, so the action bar starts with the current image's
        // category name.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        db = new FavoritesDatabase(this);


        // Opened with the application context. onPause closes it and onResume reopens it, so the
        // first onResume after this finds it open and skips a second open.
        databaseHelper = FavoritesDatabase.DatabaseHelper.INSTANCE;
        databaseHelper.open(getApplicationContext());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_thumbnail)
                .showImageOnFail(R.drawable.ic_thumbnail)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .build();

        // The banner is always requested, but it is shown only when TabSettings.tabLayoutEnabled
        // is true.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        new Handler();
        if (!TabSettings.tabLayoutEnabled) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }


        setWallpaperFab = (ImageButton) findViewById(R.id.fab_set_as_wallpaper);
        likeButton = (LikeButton) findViewById(R.id.fab_share);
        saveFab = (ImageButton) findViewById(R.id.fab_save);


        findViewById(R.id.fab_share2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = pager.getCurrentItem();
                imageName = listImages.get(currentPosition).getImage();
                // Spaces in the file name are encoded as %20. The library downloads the file first
                // and then starts the share intent from its callback.
                new com.omega_r.libs.omegaintentbuilder.OmegaIntentBuilder(NewActivitySlideImage.this).share().filesUrls("http://wallpapers.example/gaming//upload/" + imageName.replace(" ",
                        "%20")).download(new com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback() {
                    @Override
                    public void onDownloaded(boolean isShared, com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler intentHandler) {
                        intentHandler.startActivity();
                    }
                });
                // The ad is requested as soon as the share starts, without waiting for the
                // download to finish.
                showInterstitialAd();
            }
        });


        setWallpaperFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission, the handler records request 1 and asks. Once access is
                // granted, requestStoragePermission clicks this button again.
                int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(NewActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    currentPosition = pager.getCurrentItem();
                    String[] params = new String[1];
                    params[0] = "http://wallpapers.example/gaming//upload/" + listImages.get(currentPosition).getImage();
                    new SetWallpaperTask().execute(params);
                } else {
                    requestForPermission = 1;
                    requestStoragePermission();
                }
            }
        });

        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // `fav_count` goes up on both like and unlike, so an ad is tried on every fourth
                // toggle of either kind, for example at counts 4, 8 and 12.
                int favCount = prefs.getInt("fav_count");
                favCount = favCount + 1;
                prefs.putInt("fav_count", favCount);

                if (favCount % 4 == 0) {
                    showInterstitialAd();
                }

                currentPosition = pager.getCurrentItem();
                imageName = listImages.get(currentPosition).getImage();
                // Checking the database first keeps a second row for the same image from being
                // added when the button is already in sync.
                List<Banner> favoriteRows = db.findByImage(imageName);
                if (favoriteRows.size() == 0) {
                    addToFavorites(currentPosition);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                int favCount = prefs.getInt("fav_count");
                favCount = favCount + 1;
                prefs.putInt("fav_count", favCount);

                if (favCount % 4 == 0) {
                    showInterstitialAd();
                }

                currentPosition = pager.getCurrentItem();
                imageName = listImages.get(currentPosition).getImage();
                List<Banner> favoriteRows = db.findByImage(imageName);
                // Removes only when a row exists, so unliking an image that is not a favorite
                // changes nothing in the database.
                if (favoriteRows.size() != 0) {
                    removeFromFavorites(currentPosition);
                }
            }
        });

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(NewActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    // Saves are counted against a limit of 30. Once either the stored
                    // `download_count_new` or `tempDownloadedCount` reaches 30, a save is allowed
                    // only after 240 minutes have passed since the last recorded save. At that
                    // point the counters restart at 1.
                    if (isFirstDownload) {
                        if (prefs.getInt("download_count_new") < 30 && tempDownloadedCount < 30) {

                            int lockCount = prefs.getInt("download_count");
                            lockCount = lockCount + 1;
                            prefs.putInt("download_count", lockCount);

                            int lockCountNew = prefs.getInt("download_count_new");
                            lockCountNew = lockCountNew + 1;
                            prefs.putInt("download_count_new", lockCountNew);
                            tempDownloadedCount = lockCountNew;

                            // Stamped on every save, so the 240-minute window always runs from the
                            // most recent save.
                            String downloadTime = dateFormat.format(new Date());
                            prefs.putString("download_time", downloadTime);

                            // Any integer modulo 1 is 0, so an ad is tried on every save.
                            if (lockCount % 1 == 0) {
                                showInterstitialAd();
                            }

                            currentPosition = pager.getCurrentItem();
                            String[] params = new String[1];
                            params[0] = "http://wallpapers.example/gaming//upload/" + listImages.get(currentPosition).getImage();
                            new DownloadImageTask(NewActivitySlideImage.this).execute(params);
                        } else {

                            currentTime = Calendar.getInstance().getTime();
                            Date updatedDate = null;
                            try {
                                updatedDate = dateFormat.parse(prefs.getString("download_time"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Formatting and parsing again gives the same minute-precision date as
                            // `updatedDate`. The copy is the base that 240 minutes are added to.
                            String getDateText = dateFormat.format(updatedDate);
                            Date updatedDateNew = null;
                            try {
                                updatedDateNew = dateFormat.parse(getDateText);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(updatedDateNew);
                            cal.add(Calendar.MINUTE, 240);

                            // For example, with the last save at 10:00, a save tried at 12:30
                            // falls inside the window and shows the limit dialog. One tried at
                            // 14:01 falls outside, so the counters reset. A stored time later than
                            // now also takes the reset branch, because `after` is false.
                            if (currentTime.after(updatedDate) && currentTime.before(cal.getTime())) {
                                showMaxDownloadsDialog();
                            } else {

                                // Both stored counters and the in-memory count restart at 1,
                                // because this save becomes the first of a new window.
                                prefs.putInt("download_count", 1);
                                prefs.putInt("download_count_new", 1);
                                tempDownloadedCount = 1;
                                String downloadTime = dateFormat.format(new Date());
                                prefs.putString("download_time", downloadTime);

                                showInterstitialAd();
                                currentPosition = pager.getCurrentItem();
                                String[] params = new String[1];
                                params[0] = "http://wallpapers.example/gaming//upload/" + listImages.get(currentPosition).getImage();
                                new DownloadImageTask(NewActivitySlideImage.this).execute(params);
                            }
                        }
                    } else {
                        // When `isFirstDownload` is false, each save is counted and time-stamped
                        // like above but goes ahead without the limit of 30.
                        int lockCount = prefs.getInt("download_count");
                        lockCount = lockCount + 1;
                        prefs.putInt("download_count", lockCount);

                        int lockCountNew = prefs.getInt("download_count_new");
                        lockCountNew = lockCountNew + 1;
                        prefs.putInt("download_count_new", lockCountNew);

                        String downloadTime = dateFormat.format(new Date());
                        prefs.putString("download_time", downloadTime);

                        if (lockCount % 1 == 0) {
                            showInterstitialAd();
                        }

                        currentPosition = pager.getCurrentItem();
                        String[] params = new String[1];
                        params[0] = "http://wallpapers.example/gaming//upload/" + listImages.get(currentPosition).getImage();
                        new DownloadImageTask(NewActivitySlideImage.this).execute(params);

                    }
                } else {
                    // Records request 2 so that, once access is granted, requestStoragePermission
                    // clicks the save button again.
                    requestForPermission = 2;
                    requestStoragePermission();
                }
            }
        });
        if (listImages != null) {
            lastPosition = listImages.size() - 1;
        }
        handler = new Handler();

        //start time
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        startTime = System.currentTimeMillis();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedPage) {
                // `slide_count` persists across sessions and goes up once per page selected, so an
                // ad is tried at counts 7, 14, 21 and so on.
                int slideCount = prefs.getInt("slide_count");
                slideCount = slideCount + 1;
                prefs.putInt("slide_count", slideCount);

                if (slideCount % 7 == 0) {
                    showInterstitialAd();
                }

                int position = pager.getCurrentItem();
                imageName = listImages.get(position).getImage();
                toolbar.setTitle(listImages.get(position).getCategoryName());
                tvViewCount.setText(ImageUtils.formatCount(Long.parseLong(listImages.get(position).getViewCount())));

                // Every page the user lands on is reported as a view, including pages visited
                // again.
                incrementViewCount(listImages.get(position).getId());
                //Favourite
                List<Banner> favoriteRows = db.findByImage(imageName);
                if (favoriteRows.size() == 0) {
                    likeButton.setLiked(false);
                } else if (favoriteRows.get(0).getImage().equals(imageName)) {
                    likeButton.setLiked(true);
                }
            }
        });

    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    /**
     * Pages are built on demand from `listImages` as it is when each call runs. A null list gives
     * zero pages.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            if (listImages != null)
                return listImages.size();
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain equality check
            // matches a view to its key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.view_pager_item_crop, view, false);
            assert imageLayout != null;
            final TextView categoryText = (TextView) imageLayout.findViewById(R.id.catnammmme);

            categoryText.setText(listImages.get(position).getCategoryName());
            final ImageView mImageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // Loads the remote file with spaces encoded, cropped to fill the view. The listener
            // hides the spinner on success and on failure. Returning false in both cases lets
            // Glide still set the image or error on the view.
            Glide.with(NewActivitySlideImage.this).load("http://wallpapers.example/gaming//upload/" + listImages.get(position).getImage().replace(" ",
                    "%20")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_slider)).into(mImageView);

            // The view passed in is the pager, which takes ownership of the page until destroyItem
            // removes it.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

       }


    /*
    download image file from an url
     */
    public class DownloadImageTask extends AsyncTask {
        Bitmap bitmap = null;
        File outputFile;
        URL fileUrl;
        private ProgressDialog pDialog;
        private Context mContext;

        public DownloadImageTask(Context context) {
            this.mContext = context;
        }

        /**
         * Saves into a folder under external storage named by a string resource. The file name is
         * the URL's last path segment with "Image__" in front, for example ".../upload/abc.jpg"
         * becomes "Image__abc.jpg". Returns "saved", "exists" or "failed", and the return value is
         * never null.
         */
        protected String downloadImage(String... urls) {
            String response = null;
            //download file code
            try {
                fileUrl = new URL(urls[0]);
                String path = fileUrl.getPath();
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        NewActivitySlideImage.this.getResources().getString(R.string.saved_folder_name) + "/");
                folder.mkdirs();

                String constantFileName = "Image__";
                fileName = constantFileName + fileName;
                outputFile = new File(folder, fileName);
                // An existing file with that name counts as already saved, and no network request
                // is made.
                if (!outputFile.exists()) {

                    // Set before any bytes are written, so the catch block can tell that a partial
                    // file may exist.
                    response = "saved";
                    Log.e("SAVEDORNOT","EXISTS");
                    // The name check above used the raw URL. Only the request itself encodes
                    // spaces.
                    fileUrl = new URL(urls[0].replace(" ", "%20"));
                    URLConnection connection = fileUrl.openConnection();
                    connection.connect();
                    // getting file length
                    int lengthOfFile = connection.getContentLength();
                    // input stream to read file - with 8k buffer
                    try (InputStream input = new BufferedInputStream(fileUrl.openStream(), 8192);
                    // Output stream to write file
                    OutputStream output = new FileOutputStream(outputFile)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress(new Integer[]{(int) ((total * 100) / lengthOfFile)});

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    }

                    String[] pathArray = new String[1];
                    pathArray[0] = outputFile.toString();

                    // Registers the new file with the media store so other apps can find it.
                    MediaScannerConnection.scanFile(NewActivitySlideImage.this, pathArray, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            }
                    );
                }
                else
                {
                    response = "exists";
                    Log.e("SAVEDORNOT","NOEXISTS");
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A failed download leaves no partial file that a later save would take as saved.
                if ("saved".equals(response)) {
                    outputFile.delete();
                }
                response = "failed";
            }

            return response;
        }

        /**
         * If the activity is finishing, it returns before showing a toast or dismissing the
         * progress dialog. Any result other than "saved" or "exists", which means "failed", shows
         * the network error text.
         */
        protected void showDownloadResult(String response) {
            // dismiss the dialog after the file was downloaded
            if (NewActivitySlideImage.this.isFinishing()) {
                return;
            }
            if (response.equals("saved")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_successfully),
                        Toast.LENGTH_SHORT).show();
            } else if (response.equals("exists")) {
                Toast.makeText(getApplicationContext(), "Image already saved",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }

            pDialog.dismiss();
        }

        /**
         * Runs on the UI thread through onProgressUpdate and moves the horizontal bar to the given
         * percentage.
         */
        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            if (NewActivitySlideImage.this.isFinishing()) {
                return;
            }
            pDialog.setProgress(progress[0]);
        }


        @Override
        protected Object doInBackground(Object[] urls) {
            // The raw AsyncTask hands over an Object array, which is cast back to the String array
            // that execute was called with.
            return downloadImage((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDownloadResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show progress dialog.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(NewActivitySlideImage.this.getResources().getString(R.string.downloading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }
    }

    /**
     * Fetches the image as a bitmap in the background, then on the UI thread offers the system
     * "set as" chooser for it.
     */
    private class SetWallpaperTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap decodeImage(String... urls) {
            // Runs on the background thread, since getBitmapFromUrl reads from the network.
            return ImageUtils.getBitmapFromUrl(urls[0]);
        }

        protected void openWallpaperChooser(Bitmap bitmap) {
            // Launch wallpaper chooser
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // ImageUtils turns the bitmap into a content Uri. The read-permission flag lets the
            // chosen app open it.
            intent.setDataAndType(ImageUtils.getImageUri(NewActivitySlideImage.this, bitmap), "image/jpeg");
            intent.putExtra("mimeType", "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Set as:"));

            int wallpaperCount = prefs.getInt("wallpaper_count");
            wallpaperCount = wallpaperCount + 1;
            prefs.putInt("wallpaper_count", wallpaperCount);

            // Any integer modulo 1 is 0, so an ad is tried every time the chooser opens.
            if (wallpaperCount % 1 == 0) {
                showInterstitialAd();
            }
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            return decodeImage((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object o) {
            openWallpaperChooser((Bitmap) o);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images, menu);
        this.menu = menu;
        // Brings the like button in line with the favorites once the menu exists.
        refreshLikeButton();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //clear handler
        handler.removeCallbacks(pendingCallback);
        mSensorManager.unregisterListener(this);
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /**
     * Handles the actions of the Toolbar menu.
     *
     * @param item the selected menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu actions mirror the buttons. The menu save goes straight to DownloadImageTask,
        // without the permission check or the save counters that saveFab applies.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_set_as_wallpaper:
                // Set wallpaper
                currentPosition = pager.getCurrentItem();
                String wallpaper = listImages.get(currentPosition).getImage();
                // The menu path encodes spaces before building the URL handed to SetWallpaperTask.
                wallpaper = wallpaper.replace(" ", "%20");
                String[] params = new String[1];
                params[0] = "http://wallpapers.example/gaming//upload/" + wallpaper;
                new SetWallpaperTask().execute(params);
                break;

            case R.id.menu_save:
                // Save image
                currentPosition = pager.getCurrentItem();
                new DownloadImageTask(this).execute(new String[]{"http://wallpapers.example/gaming//upload/" + listImages.get(currentPosition).getImage()});
                break;
            case R.id.menu_fav:
                currentPosition = pager.getCurrentItem();
                imageName = listImages.get(currentPosition).getImage();
                List<Banner> favoriteRows = db.findByImage(imageName);
                if (favoriteRows.size() == 0) {
                    addToFavorites(currentPosition);
                } else if (favoriteRows.get(0).getImage().equals(imageName)) {
                    removeFromFavorites(currentPosition);
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached by the two cases that break, marking the item as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closed only if open, since onDestroy may close it again after this.
        if(!databaseHelper.isClosed()){
            databaseHelper.close();
        }

        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the helper when onPause closed it, so favorite lookups work after returning to
        // the screen.
        if(databaseHelper == null){
            databaseHelper = FavoritesDatabase.DatabaseHelper.INSTANCE;
            databaseHelper.open(getApplicationContext());
        }else if(databaseHelper.isClosed()){
            databaseHelper.open(getApplicationContext());
        }

        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
}
