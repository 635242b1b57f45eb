/*
 * Shows the wallpapers of the category held in AppConfig in a two-column grid, loading them from
 * the server when online and from the local database otherwise. LoadWallpapersTask downloads the
 * JSON on a background thread, then on the UI thread appends each wallpaper to items, stores it in
 * the database, copies items into allItems and calls refreshAdapter. items is the list the adapter
 * shows, and searching, sorting and shuffling all change it in place, while allItems is the full
 * set that filterList rebuilds from. refreshAdapter must run after every change to items, because
 * it rebuilds the parallel arrays handed to ActivitySlideImage and creates a new adapter.
 */
package com.quavedor.wallpaper.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavedor.wallpaper.ItemClickListener;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.adapters.ViewCountAdapter;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.database.WallpaperDbHelper;
import com.quavedor.wallpaper.model.UserProfile;
import com.quavedor.wallpaper.network.AppConfig;
import com.quavedor.wallpaper.network.NetworkUtils;
import com.quavedor.wallpaper.utilities.ItemOffsetDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWallpaperByCategory extends AppCompatActivity {
    /**
     * Replaced with a new instance by each refreshAdapter call and null until the first one, which
     * is why the menu handlers check it before notifying.
     */
    ViewCountAdapter adapter;
    String[] imageUrlArray;
    String[] categoryNameArray;
    String[] itemIdArray;
    String[] viewCountArray;
    NetworkUtils network;
    /**
     * Working lists rebuilt by refreshAdapter; each is converted into the matching array above, so
     * index i of every array describes items.get(i).
     */
    ArrayList<String> imageUrls, categoryNames, itemIds, viewCounts;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * items is the shown list and is passed by reference to the adapter; allItems is the
     * unfiltered copy that filterList reads from.
     */
    List<UserProfile> items;
    ArrayList<UserProfile> allItems;
    int pageNumber = 1;
    public WallpaperDbHelper dbHelper;

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener searchListener;

    /**
     * Rebuilds items from allItems with a case-insensitive substring match on the tag name,
     * lowercasing both in the default locale; an empty query restores every item. For example the
     * query "Car" keeps the tags "racecar" and "Cars" but drops "bike". Runs on every keystroke
     * and on submit.
     */
    public void filterList(String str) {
        str = str.toLowerCase(Locale.getDefault());
        int length = str.length();
        items.clear();
        if(length == 0) {
            items.addAll(allItems);
        } else {
            items.clear();
            for(UserProfile wp : allItems) {
                if (wp.getTagName().toLowerCase(Locale.getDefault()).contains(str)) {
                    items.add(wp);
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Removes items one at a time from the front and then reports the whole range as removed, so
     * the grid empties before a reload. allItems is left as it is here; handleResponse replaces it
     * after the download. This calls the adapter, so an adapter must exist whenever items is
     * non-empty.
     */
    public void clearItems() {
        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }
            adapter.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Copies the image URL, category name, id and view count of each item into four parallel
     * string arrays, then installs a fresh adapter over items. The arrays start empty and toArray
     * returns a new, larger array whenever the target is too small, so after the loop each holds
     * exactly items.size() entries; with no items they stay empty.
     */
    public void refreshAdapter(){
        imageUrls = new ArrayList<>();
        categoryNames = new ArrayList<>();
        itemIds = new ArrayList<>();
        viewCounts = new ArrayList<>();
        imageUrlArray = new String[imageUrls.size()];
        categoryNameArray = new String[categoryNames.size()];
        itemIdArray = new String[itemIds.size()];
        viewCountArray = new String[viewCounts.size()];
        for(int i = 0; i < items.size(); i++) {
            UserProfile wp = items.get(i);
            imageUrls.add(wp.getImageUrl());
            imageUrlArray = imageUrls.toArray(imageUrlArray);
            categoryNames.add(wp.getCategoryName());
            categoryNameArray = categoryNames.toArray(categoryNameArray);
            itemIds.add(wp.getId());
            itemIdArray = itemIds.toArray(itemIdArray);
            viewCounts.add(wp.getViewCount());
            viewCountArray = viewCounts.toArray(viewCountArray);
        }

        // Items click listener
        ItemClickListener clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The slide screen gets the full arrays plus the tapped position, so it can page
                // through every shown wallpaper; the arrays follow grid order because they are
                // rebuilt from items each time the adapter is.
                Intent intent = new Intent(getApplicationContext(), ActivitySlideImage.class);
                intent.putExtra("POSITION_ID", position);
                intent.putExtra("IMAGE_ARRAY", imageUrlArray);
                intent.putExtra("IMAGE_CATNAME", categoryNameArray);
                intent.putExtra("ITEMID", itemIdArray);
                intent.putExtra("IMAGE_COUNT", viewCountArray);
                startActivity(intent);
            }
        };

        adapter = new ViewCountAdapter(this, items, clickListener);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_by_category);
        // The title here and the cat_id used in the download URL both come from the static
        // AppConfig category fields.
        setTitle(AppConfig.categoryName);

        // Initialize custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        MobileAds.initialize(this, getResources().getString(R.string.admob_banner_unit_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Hide banner ad unless the flag is set
        if (!TabSettings.tabLayoutEnabled) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }

        // Load database
        dbHelper = new WallpaperDbHelper(this);

        // Define ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Define Recycler View
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Define SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.refreshcircle);

        // Two wallpapers per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // spacing between column
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        // Both lists must exist before any load, because the offline path and handleResponse add
        // to them.
        items = new ArrayList<>();
        allItems = new ArrayList<>();

        network = new NetworkUtils(getApplicationContext());

        // Pull to Refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 3000 ms before checking the network, so the spinner shows for
                // three seconds either way; setRefreshing(false) runs in both branches to stop it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkConnected(ActivityWallpaperByCategory.this)) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Empties the grid first so the download replaces the old wallpapers
                            // instead of being appended after them, since handleResponse only adds
                            // to items.
                            clearItems();
                            String url = "http://wallpaper-api.example/gaming//api.php?cat_id="+AppConfig.categoryId;
                            new LoadWallpapersTask().execute(url);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.refresh_alert), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 3000);

            }
        });

        // Online, the task fills both lists; offline, the grid shows the wallpapers the database
        // holds for this category, which handleResponse writes on each successful download.
        if (NetworkUtils.isNetworkConnected(ActivityWallpaperByCategory.this)) {
            String url = "http://wallpaper-api.example/gaming//api.php?cat_id="+AppConfig.categoryId;
            new LoadWallpapersTask().execute(url);
        } else {
            // Offline path: items is replaced by the database result; allItems keeps a copy for
            // search.
            items = dbHelper.getWallpapersByCategory(AppConfig.categoryId);
            allItems.addAll(items);

            // Show network message only when there is no data in database
            if (items.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_first_load), Toast.LENGTH_SHORT).show();
            }
            refreshAdapter();
        }
    }

    /**
     * Downloads on a background thread and parses and updates the lists on the UI thread, with the
     * progress bar visible in between.
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        // Downloading Json data from server
        protected String fetchJson(String... params) {
            return NetworkUtils.downloadString(params[0]);
        }

        /**
         * A null or empty body shows an error and closes the activity. Otherwise each object in
         * the MaterialWallpaper array becomes a UserProfile that is appended to items and written
         * to the database. If a field is missing or malformed, parsing stops at that element with
         * an error toast, but the wallpapers already parsed are kept and still shown.
         */
        protected void handleResponse(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);

            // If data is null or empty then display error message in toast
            if (response == null || response.length() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                // Close the activity when there is no data
                finish();

                return;
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray jsonArray = jsonObj.getJSONArray("MaterialWallpaper");

                    // looping through All wallpapers
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        UserProfile wp = new UserProfile();
                        wp.setCategoryName(obj.getString("cat_name"));
                        wp.setImageUrl(obj.getString("images"));
                        wp.setCategoryId(obj.getString("cid"));
                        wp.setViewCount(obj.getString("view_count"));
                        wp.setId(obj.getString("id"));
                        wp.setTagName(obj.getString("tag_name"));
                        items.add(wp);
                        dbHelper.insertWallpaper(wp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                // allItems is replaced, not appended to, so it mirrors items after every load,
                // including a pull-to-refresh.
                allItems.clear();
                allItems.addAll(items);
                refreshAdapter();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);

        // Makes icons visible for overflow menu items; MenuBuilder is a restricted support-library
        // class, hence the lint suppression on this method.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchView stays null if the menu has no search action view, and then no query listener
        // is attached.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // Hides the magnifier icon inside the search field. It is assumed non-null, since it is
            // dereferenced without a check.
            ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            searchIcon.setVisibility(View.GONE);
            searchIcon.setImageDrawable(null);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // Both submit and every text change filter at once, so the grid follows the query as
            // it is typed; returning true marks each event handled.
            searchListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    filterList(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterList(newText);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(searchListener);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                // Returning false lets the menu's default handling of the search action continue.
                return false;
            case R.id.view_count:
                // Sorts items in place by view count, highest first, then rebuilds the adapter so
                // the slide arrays follow the new order.
                Collections.sort(items, new ViewCountComparator());
                // No adapter exists yet while the first load is still running.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshAdapter();
                break;
            case R.id.shuffle:
                // Reorders items randomly in place; the rebuilt arrays keep the slide screen
                // aligned with the shuffled grid.
                Collections.shuffle(items);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshAdapter();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Comparator for sorting wallpapers by view count, highest first
    public class ViewCountComparator implements Comparator<UserProfile> {
        /**
         * Parses both view counts as long and orders them high to low: for counts "120" and "45"
         * it returns -1, so 120 sorts first, and equal counts return 0. A count that is not a
         * whole number makes Long.parseLong throw NumberFormatException.
         */
        public int compareItems(UserProfile d1, UserProfile d2) {
            if(Long.parseLong(d1.getViewCount()) < Long.parseLong(d2.getViewCount())) {
                return 1;
            } else if(Long.parseLong(d1.getViewCount()) > Long.parseLong(d2.getViewCount())){
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(UserProfile userProfile, UserProfile userProfile2) {
            return compareItems(userProfile, userProfile2);
        }
    }
}
