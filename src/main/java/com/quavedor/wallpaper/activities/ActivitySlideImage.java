/*
 * Shows a swipeable gallery of remote images whose names, categories, ids and optional view counts
 * arrive as parallel string arrays in the launching intent, all indexed by the same page position.
 * Each page change refreshes the toolbar title and view count, sends a view-count request whose
 * reply is ignored, and syncs the like button with the favorites database. The share, wallpaper,
 * save and like actions read the current pager item. Counters kept in Preferences decide when an
 * interstitial is shown and enforce a download quota with a four hour pause. Downloads run in
 * AsyncTasks that report back through toasts.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.database.FavoritesDatabase;
import com.quavedor.wallpaper.model.Banner;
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
import com.google.android.gms.ads.MobileAds;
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
import com.omega_r.libs.omegaintentbuilder.OmegaIntentBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The shared favorites helper is opened in onCreate, closed in onPause and reopened in onResume,
 * so favorite lookups from the pager, the like button and the menu run between a resume and the
 * next pause.
 */
public class ActivitySlideImage extends AppCompatActivity {

    ImageButton saveButton;
    ImageButton wallpaperButton;
    Handler handler;
    Runnable hideRunnable;
    DisplayImageOptions displayOptions;
    public FavoritesDatabase favorites;
    String imageName, catName, viewCount;
    /**
     * The pattern keeps minutes but no seconds, so "download_time" is stored and read back to the
     * minute, and the four hour pause is measured from that truncated time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy:MM:dd:HH:mm");
    LikeButton likeButton;
    ViewPager pager;
    private boolean isRunning = false;
    private Menu menu;
    private FavoritesDatabase.DatabaseHelper databaseHelper;
    boolean flag = false;
    Boolean pageChangeFlag = true;
    //view Count Layout
    TextView viewCountText;
    LinearLayout viewCountLayout;
    //view count handling
    String[] viewCounts;
    String[] catNames;
    Toolbar toolbar;
    /**
     * Starts as the "POSITION_ID" extra; action handlers overwrite it with pager.getCurrentItem()
     * before use, because swiping does not update this field.
     */
    int position;
    String[] imageNames;
    String[] itemIds;
    private InterstitialAd interstitialAd;
    int lastIndex;
    int shownCount = 0;
    Date downloadDate;
    private long startTime;
    private SensorManager sensorManager;
    // download limit handling
    boolean useNewCount = true;
    /**
     * In-memory copy of "download_count_new". It starts at 0 on every launch of this activity and
     * follows the stored value after the first save. The limit check needs both values under
     * 30.
     */
    int newDownloadCount = 0;

    //runtime permission
    private int pendingAction = 0;

    /**
     * The request is sent and its outcome ignored; both listeners are empty, so failures go
     * unnoticed. The request goes to the app's one queue, once per page shown.
     */
    private void loadViewCount(String id) {
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "http://images.example/gaming/" + "updateviewcount.php?img_id=" + id, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // 20 second timeout, no retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        MyApplication.getRequestQueue(getApplicationContext()).add(jsObjRequest);
    }

    /**
     * The first ad is requested right away, and the close listener requests the next one. A
     * showInterstitialAd call made while an ad is still loading finds isLoaded() false and shows
     * nothing.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // request the next interstitial
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Does nothing when no ad is ready, so callers may ask at any count without checking first; a
     * call made too early is dropped, not queued.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Shows the dialog telling the user that the download limit is reached
     */
    AlertDialog maxDialog;
    /**
     * Each call builds a new dialog and stores it in maxDialog before showing it. The OK handler
     * reads the field when clicked, so it dismisses the dialog that is currently shown. The window
     * is stretched to full width and centered.
     */
    private void showMaximumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogNew);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_maximum, null);

        TextView okText=(TextView)dialogView.findViewById(R.id.tvOk);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        maxDialog = builder.create();
        maxDialog.setCancelable(true);
        Window window = maxDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        maxDialog.show();
    }

    Preferences prefs;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // repeat the action that asked for the permission
                            if (pendingAction == 1) {
                                wallpaperButton.performClick();
                            } else if(pendingAction == 2){
                                saveButton.performClick();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionDialog();
                        }
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }


    /**
     * Offers a way out of a permanent denial: the positive button opens this app's system settings
     * page, where the permission can be switched on by hand, and Cancel just closes the dialog.
     */
    private void showPermissionDialog() {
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
        builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openAppSettings() {
        // A "package" URI carrying this app's package name makes the details screen open for this
        // app rather than the general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    // add to favorites
    public void addFavorite(int pos) {
        // Builds the stored Banner from the same index of every array; without view counts the
        // count is stored as "0". The like button is set afterwards so that it matches the new
        // row.
        catName = catNames[pos];
        imageName = imageNames[pos];
        if (viewCounts != null) {
            viewCount = viewCounts[pos];
        } else {
            viewCount = "0";
        }
        favorites.addFavorite(new Banner(catName, imageName, viewCount,itemIds[pos]));
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
        likeButton.setLiked(true);

    }

    // remove from favorites
    public void removeFavorite(int pos) {
        imageName = imageNames[pos];
        // Only the image name goes into the Banner that is handed to the removal.
        favorites.removeFavorite(new Banner(imageName));
        Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
        likeButton.setLiked(false);
    }

    // sync the like button with the stored favorites
    public void updateLikeState() {
        int i = pager.getCurrentItem();
        String img = imageNames[i];
        List<Banner> existence = favorites.findByImage(img);
        // No stored row means not liked. When a row exists, the state is set to liked only if the
        // first row's image equals the image name. Otherwise the button keeps its current
        // state.
        if ((existence.size()) == 0) {
            likeButton.setLiked(false);

        } else {
            String storedImage = existence.get(0).getImage();
            if (storedImage.equals(img)) {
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
        // Preferences
        prefs = new Preferences(this);
        initInterstitialAd();

        final Intent i = getIntent();
        // Missing extras give position 0 and null arrays. The launcher must send imageNames,
        // catNames and itemIds with matching lengths, because every page index reads all three.
        position = i.getIntExtra("POSITION_ID", 0);
        imageNames = i.getStringArrayExtra("IMAGE_ARRAY");
        catNames = i.getStringArrayExtra("IMAGE_CATNAME");
        itemIds = i.getStringArrayExtra("ITEMID");
        // Each view count entry must parse as a long, since Long.parseLong reads it for display
        // here and on each page change.
        if (i.getStringArrayExtra("IMAGE_COUNT") != null) {
            viewCounts = i.getStringArrayExtra("IMAGE_COUNT");
        }
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        // The first page is labelled here by hand because the page change listener is attached
        // only after setCurrentItem.
        toolbar.setTitle(catNames[position]);
        setSupportActionBar(toolbar);
        viewCountText = (TextView) toolbar.findViewById(R.id.tvView);
        viewCountLayout = (LinearLayout) toolbar.findViewById(R.id.llView);
        if (viewCounts != null) {
            viewCountLayout.setVisibility(View.VISIBLE);
            viewCountText.setText(ImageUtils.formatCount(Long.parseLong(viewCounts[position])));
        } else {
            viewCountLayout.setVisibility(View.GONE);
        }
        // The first page also records a view, as onPageSelected does for every later page.
        loadViewCount(itemIds[position]);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //favorite support
        favorites = new FavoritesDatabase(this);
        // The helper is a shared instance. Opening it here pairs with the close in onPause and
        // onDestroy.
        databaseHelper = FavoritesDatabase.DatabaseHelper.INSTANCE;
        databaseHelper.open(getApplicationContext());

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_slider)
                .showImageOnFail(R.drawable.ic_slider)
                .cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .build();

        MobileAds.initialize(this, getResources().getString(R.string.admob_banner_unit_id));
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd((adRequest));


        // Visibility of the banner follows TabSettings.tabLayoutEnabled, but the ad is requested
        // either way.
        if (!TabSettings.tabLayoutEnabled) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        wallpaperButton = (ImageButton) findViewById(R.id.fab_set_as_wallpaper);
        likeButton = (LikeButton) findViewById(R.id.fab_share);
        saveButton = (ImageButton) findViewById(R.id.fab_save);

        // share the current image
        findViewById(R.id.fab_share2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                position = pager.getCurrentItem();
                // OmegaIntentBuilder downloads the file and starts the share chooser from its
                // callback; spaces in the name become %20 so that the URL is valid.
                new OmegaIntentBuilder(ActivitySlideImage.this)
                        .share()
                        .filesUrls("http://images.example/gaming/" + "/upload/" +
                                imageNames[position].replace(" ","%20"))
                        .download(new com.omega_r.libs.omegaintentbuilder.downloader.DownloadCallback() {
                            @Override
                            public void onDownloaded(boolean onConnectionError, com.omega_r.libs.omegaintentbuilder.handlers.ContextIntentHandler intentHandler) {
                                intentHandler.startActivity();
                            }
                        });
                showInterstitialAd();
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission, WallpaperSetTask fetches the image and hands it to the system
                // "Set as" chooser. Without it, pendingAction 1 makes the grant callback click
                // this button again.
                if (ContextCompat.checkSelfPermission(ActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    position = pager.getCurrentItem();
                    String url = "http://images.example/gaming/" +"/upload/" + imageNames[position];
                    new WallpaperSetTask().execute(url);
                } else {
                    pendingAction = 1;
                    requestStoragePermission();
                }

            }
        });
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // fav_count rises on every like and every unlike and is kept across launches, so
                // every fourth toggle requests an ad: a stored 7 becomes 8, and 8 % 4 == 0 shows
                // one.
                int savedCount = prefs.getInt("fav_count") + 1;
                prefs.putInt("fav_count", savedCount);
                if (savedCount % 4 == 0) {
                    showInterstitialAd();
                }
                position = pager.getCurrentItem();
                imageName = imageNames[position];
                // A row is added only when none exists for this image, so a repeated like event
                // does not add a second row.
                List<Banner> existence = favorites.findByImage(imageName);
                if ((existence.size()) == 0) {
                    addFavorite(position);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                int savedCount = prefs.getInt("fav_count") + 1;
                prefs.putInt("fav_count", savedCount);
                if (savedCount % 4 == 0) {
                    showInterstitialAd();
                }
                position = pager.getCurrentItem();
                imageName = imageNames[position];
                List<Banner> existence = favorites.findByImage(imageName);
                // Removal happens only when a row exists for the image.
                if ((existence.size()) != 0) {
                    removeFavorite(position);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the permission nothing is counted. pendingAction 2 lets the grant
                // callback click this button again, and that click then runs this branch.
                if (ContextCompat.checkSelfPermission(ActivitySlideImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (useNewCount) {
                        // at most 30 downloads, then a four hour pause
                        if (prefs.getInt("download_count_new") < 30 && newDownloadCount < 30) {
                            // Both counters and the time of this download are stored before the
                            // task starts, so a download that later fails still counts toward the
                            // 30.
                            int savedCount = prefs.getInt("download_count") + 1; // Increment by 1
                            prefs.putInt("download_count", savedCount);
                            int savedCountNew = prefs.getInt("download_count_new") + 1; // Increment by 1
                            prefs.putInt("download_count_new", savedCountNew);
                            // From here on the in-memory count follows the stored value.
                            newDownloadCount = savedCountNew;
                            String savedDate;
                            savedDate = dateFormat.format(new Date());
                            prefs.putString("download_time", savedDate);
                            //Interstitial after every click
                            if (savedCount % 1 == 0) {
                                showInterstitialAd();
                            }
                            position = pager.getCurrentItem();
                            // Names not ending in ".png" are decoded and re-encoded as JPEG by
                            // DownloadImageTask. ".png" names are copied byte for byte by
                            // SaveImageTask, which keeps the file as the server sent it. endsWith
                            // is case-sensitive, so ".PNG" takes the JPEG path.
                            if (!imageNames[position].endsWith(".png")) {
                                new DownloadImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                            } else {
                                new SaveImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                            }
                        } else {
                            // The quota is reached, so the stored time of the last download
                            // decides. Example: last saved at 10:15, a click at 13:00 falls inside
                            // 10:15 to 14:15 and shows the limit dialog; a click at 14:20 is past
                            // that window, so both counters restart and this download goes ahead.
                            downloadDate  = Calendar.getInstance().getTime();
                            Date lastDownloadDate = null;
                            try {
                                lastDownloadDate = dateFormat.parse(prefs.getString("download_time"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String pastDate = dateFormat.format(lastDownloadDate);
                            try {
                                lastDownloadDate = dateFormat.parse(pastDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            final Calendar pastDatePlusFourHours = Calendar.getInstance();
                            pastDatePlusFourHours.setTime(lastDownloadDate);
                            // four hours after the last download
                            pastDatePlusFourHours.add(Calendar.MINUTE, 240);
                            // If the stored time is later than now, for example after a clock
                            // change, after() fails, so the counters are reset instead of
                            // blocking.
                            if (downloadDate.after(lastDownloadDate) && downloadDate.before(pastDatePlusFourHours.getTime())) {
                                showMaximumDialog();
                                return;
                            } else {
                                // Resetting to 1 rather than 0 counts the download that is about
                                // to start as the first of the new window.
                                prefs.putInt("download_count", 1);
                                prefs.putInt("download_count_new", 1);
                                newDownloadCount = 1;
                                String savedDate;
                                savedDate = dateFormat.format(new Date());
                                prefs.putString("download_time", savedDate);
                                showInterstitialAd();
                                position = pager.getCurrentItem();
                                if (!imageNames[position].endsWith(".png")) {
                                    new DownloadImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                                } else {
                                    new SaveImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                                }

                            }
                        }
                    } else {
                        int savedCount = prefs.getInt("download_count") + 1; // Increment by 1

                        prefs.putInt("download_count", savedCount);
                        int savedCountNew = prefs.getInt("download_count_new") + 1; // Increment by 1
                        prefs.putInt("download_count_new", savedCountNew);
                        String savedDate;
                        savedDate = dateFormat.format(new Date());
                        prefs.putString("download_time", savedDate);
                        //Interstitial after every click
                        if (savedCount % 1 == 0) {
                            showInterstitialAd();
                        }
                        position = pager.getCurrentItem();
                        if (!imageNames[position].endsWith(".png")) {
                            new DownloadImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                        } else {
                            new SaveImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                        }
                    }
                    // Runs after every branch that does not return. The limit dialog branch
                    // returns first, so no ad is requested there.
                    showInterstitialAd();
                } else {
                    pendingAction = 2;
                    requestStoragePermission();
                }
            }
        });

        lastIndex = imageNames.length - 1;

        pager = (ViewPager) findViewById(R.id.image_slider);
        handler = new Handler();

        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        // The listener is added after this call, so opening at a position neither counts a slide
        // nor refreshes the page. onCreate and onCreateOptionsMenu handle the first page instead.
        pager.setCurrentItem(position);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        startTime = System.currentTimeMillis();

        // page change: interstitial every seventh slide and refresh of the page info
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // slide_count is kept across launches, so every seventh page change overall
                // requests an ad: a stored 13 becomes 14, and 14 % 7 == 0 shows one.
                int savedCount = prefs.getInt("slide_count") + 1;
                prefs.putInt("slide_count", savedCount);
                if (savedCount % 7 == 0) {
                    showInterstitialAd();
                }
                if(pageChangeFlag!=true){
                    pageChangeFlag=true;
                    Toast.makeText(ActivitySlideImage.this, "Setted True on Page Change", Toast.LENGTH_SHORT).show();
                }
                // The page comes from pager.getCurrentItem(). The parameter named position shadows
                // the field and is not used.
                int i = pager.getCurrentItem();
                toolbar.setTitle(catNames[i]);
                if (viewCounts != null) {
                    viewCountLayout.setVisibility(View.VISIBLE);
                    viewCountText.setText(ImageUtils.formatCount(Long.parseLong(viewCounts[i])));
                } else {
                    viewCountLayout.setVisibility(View.GONE);
                }
                loadViewCount(itemIds[i]);

                // favorite update
                int j = pager.getCurrentItem();
                imageName = imageNames[j];
                // A stored row whose image differs leaves the button as the previous page set it.
                List<Banner> existence = favorites.findByImage(imageName);
                if ((existence.size()) == 0) {
                    likeButton.setLiked(false);
                    Log.d("tets1", "funnn1");
                } else {
                    String storedImage = existence.get(0).getImage();
                    if (storedImage.equals(imageName)) {
                        likeButton.setLiked(true);
                        Log.d("tets2", "funnn2");
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

    }

    //Favorite Support
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images, menu);
        this.menu = menu;
        // The first page's like state is synced here, once the menu exists, because the page
        // change listener never ran for that page.
        updateLikeState();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideRunnable);
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            // Toggles the favorite. It adds a row when none exists and removes it when the first
            // row matches the image; a row that does not match changes nothing.
            case R.id.menu_fav:
                position = pager.getCurrentItem();
                imageName = imageNames[position];
                List<Banner> existence = favorites.findByImage(imageName);
                if ((existence.size()) == 0) {
                    addFavorite(position);
                } else {
                    String storedImage = existence.get(0).getImage();
                    if (storedImage.equals(imageName)) {
                        removeFavorite(position);
                    }
                }
                return true;

            // This menu path starts the save task directly. The quota and permission handling
            // exist only in the save button listener.
            case R.id.menu_save:
                position = pager.getCurrentItem();

                if (!imageNames[position].endsWith(".png")) {
                    new DownloadImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                } else {
                    new SaveImageTask(ActivitySlideImage.this).execute("http://images.example/gaming/" + "/upload/" + imageNames[position]);
                }
                return true;

            case R.id.menu_set_as_wallpaper:
                position = pager.getCurrentItem();
                // Spaces are turned into %20 before WallpaperSetTask receives the URL.
                String url = "http://images.example/gaming/" +"/upload/" + imageNames[position].replace(" ","%20");
                new WallpaperSetTask().execute(url);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here and reopening in onResume keeps the shared helper open from resume to
        // pause.
        if (!databaseHelper.isClosed()) {
            databaseHelper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null helper is fetched again, and a closed one is reopened. An open one is left alone,
        // so the open made in onCreate is not repeated on the first resume.
        if (databaseHelper == null) {
            databaseHelper = FavoritesDatabase.DatabaseHelper.INSTANCE;
        } else if (!databaseHelper.isClosed()) {
            return;
        }
        databaseHelper.open(getApplicationContext());
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Adapter for ViewPager
     */

    private class ImagePagerAdapter extends PagerAdapter {


        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The page count comes from imageNames alone, yet instantiateItem indexes catNames
            // with the same positions.
            return imageNames.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflates without attaching, adds the view itself at index 0, and returns that same
            // view as the page key that isViewFromObject compares against.
            View imageLayout = inflater.inflate(R.layout.view_pager_item_crop, view, false);
            assert imageLayout != null;
            TextView tvCatName = (TextView) imageLayout.findViewById(R.id.catnammmme);
            tvCatName.setText(catNames[position]);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // hide the spinner once loading ends, successfully or not
            Glide.with(ActivitySlideImage.this)
                    .load("http://images.example/gaming/"  + "/upload/" + imageNames[position].replace(" ","%20"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);

                            // Returning false tells Glide the event was not handled, so Glide
                            // still updates the target itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_slider)).into(imageView);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    // decodes the image and writes it as JPEG
    public class DownloadImageTask extends AsyncTask<String, Void, String> {

        /**
         * These fields carry state from the download to the save step. A new task is created for
         * each download, so no run shares them with another.
         */
        Bitmap bitmap = null;
        URL imageUrl;
        File imageFile;

        private ProgressDialog progressDialog;
        private Context context;

        public DownloadImageTask(Context context) {
                this.context = context;
        }


    /**
     * Runs on the background thread: download and decode first, then pick the target file, then
     * write it. The result is "saved", "exists", "failed" or null, and showSaveResult turns it
     * into a toast. Example: a URL ending in "/upload/sunset 1.jpg" is saved as "Image__sunset
     * 1.jpg" in the saved folder.
     */
    protected String downloadAndSave(String... params) {
            try {
                // imageUrl keeps the raw name for the file name, while the connection uses %20 for
                // spaces.
                imageUrl = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].replace(" ","%20")).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode. Nothing is written then,
                // and the result is "failed".
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String result;
            String existsLog;
            try {
                String urlPath = imageUrl.getPath();
                String name = urlPath.substring(urlPath.lastIndexOf('/') + 1);
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                File myDir = new File(root + "/" + getResources().getString(R.string.saved_folder_name) + "/");
                myDir.mkdirs();
                String fname = "Image__" + name;
                imageFile = new File(myDir, fname);
                // An existing file only changes the reported result to "exists"; the bitmap is
                // still written over it below.
                if (imageFile.exists()) {
                    result = "exists";
                    existsLog = "EXISTS";
                } else {
                    result = "saved";
                    existsLog = "NOEXISTS";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                Log.e("SAVEDORNOT", existsLog);
                if (bitmap == null) {
                    return "failed";
                }
                FileOutputStream out = new FileOutputStream(imageFile);
                // Quality 100 keeps JPEG loss low. The file keeps the name from the URL whatever
                // its extension is.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                String[] paths = {imageFile.toString()};
                // The media scan makes the new file visible to gallery apps; its completion
                // callback does nothing.
                MediaScannerConnection.scanFile(ActivitySlideImage.this, paths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write leaves no partial file that a later save would take as saved.
                imageFile.delete();
                result = "failed";
            }
            return result;
        }

        /**
         * Runs on the UI thread from onPostExecute and then dismisses the dialog opened in
         * onPreExecute.
         */
        protected void showSaveResult(String result) {
            // A null or "failed" result tells the user that the save failed.
            if ("saved".equals(result)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show();
            } else if ("exists".equals(result)) {
                Toast.makeText(getApplicationContext(), "Image already saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog uses the context given to the constructor, which is the activity here. It
            // cannot be cancelled, so the user waits for the result.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.downloading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            return downloadAndSave(params);
        }

        @Override
        protected void onPostExecute(String result) {

            showSaveResult(result);
        }
    }

    // copies the original file byte by byte, with progress
    public class SaveImageTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the UI thread with the percentage published in downloadImage; setMax(100) turns
         * it into the filled share of the bar.
         */
        @Override
        protected void onProgressUpdate(Integer... prog) {
            super.onProgressUpdate(prog);
            progressDialog.setProgress(prog[0]);
        }

        Bitmap bitmap = null;
        URL imageUrl;
        File imageFile;

        private ProgressDialog progressDialog;
        private Context context;

        public SaveImageTask(Context context) {
                this.context = context;
        }



        /**
         * Copies the server's bytes unchanged. It derives the same "Image__" file name as
         * DownloadImageTask and returns "exists" before any network call if that file is already
         * there. Otherwise it streams the file while publishing progress.
         */
        protected String downloadImage(String... params) {
            String result;
            try {
                imageUrl = new URL(params[0]);
                String urlPath = imageUrl.getPath();
                String name = urlPath.substring(urlPath.lastIndexOf('/') + 1);
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                File myDir = new File(root + "/"+getResources().getString(R.string.saved_folder_name)+"/");
                myDir.mkdirs();
                String fname = "Image__" + name;
                imageFile = new File(myDir, fname);
                if (imageFile.exists()) {
                    result = "exists";
                    Log.e("SAVEDORNOT", "NOEXISTS");
                    return result;
                }
                result = "saved";
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
            try {
                    Log.e("SAVEDORNOT", "EXISTS");
                    imageUrl = new URL(params[0].replace(" ","%20"));
                    // This first connection serves only the content length; the bytes come from a
                    // second stream that openStream opens below.
                    URLConnection ucon = imageUrl.openConnection();
                    ucon.connect();
                    int fileLength = ucon.getContentLength();
                    // download the file
                    try (InputStream is = new BufferedInputStream(imageUrl.openStream(), 8192);
                    OutputStream output = new FileOutputStream(imageFile)) {
                    byte data[] = new byte[1024];
                    long total = 0;

                    int count;
                    while ((count = is.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress((int) (total * 100 / fileLength));

                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    is.close();
                    }
                    String[] paths = {imageFile.toString(),};
                    MediaScannerConnection.scanFile(ActivitySlideImage.this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                return "saved";
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // The copy failed: the partial file is removed and the save reported as failed.
                imageFile.delete();
                result = "failed";
            }
            // Reached only after an exception during the copy.
            return result;
        }

        /**
         * Uses the same mapping as DownloadImageTask: "saved" and "exists" get their own toast,
         * while null and "failed" show the network error.
         */
        protected void showSaveResult(String result) {
            if ("saved".equals(result)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show();
            } else if ("exists".equals(result)) {
                Toast.makeText(getApplicationContext(), "Image already saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.downloading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // The horizontal style with a maximum of 100 matches the percentages published by
            // downloadImage.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(String result) {

            showSaveResult(result);
        }
    }

    /**
     * Fetches the bitmap off the UI thread, then on the UI thread hands it to the system chooser
     * for ACTION_ATTACH_DATA, where the user picks an app that sets it, for example as wallpaper.
     */
    private class WallpaperSetTask extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap loadBitmap(String... params) {
            return ImageUtils.getBitmapFromUrl(params[0]);
        }

        protected void setAsWallpaper(Bitmap image) {
            // ImageUtils.getImageUri supplies the URI for the bitmap, and the read grant lets the
            // chosen app open that URI.
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(ImageUtils.getImageUri(ActivitySlideImage.this, image), "image/jpeg");
            intent.putExtra("mimeType", "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Set as:"));
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            setAsWallpaper(result);
            // wallpaper_count is kept across launches and rises once for each chooser launch.
            int savedCount = prefs.getInt("wallpaper_count") + 1;
            prefs.putInt("wallpaper_count", savedCount);
            if (savedCount % 1 == 0) {
                showInterstitialAd();
            }
        }
    }

}
