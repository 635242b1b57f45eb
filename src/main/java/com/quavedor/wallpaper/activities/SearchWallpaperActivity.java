/*
 * Lists wallpaper categories and filters them by name from the toolbar search. When online, an
 * AsyncTask downloads JSON, saves each category to WallpaperDatabase and appends it to the shown
 * list. When offline, the list is read from that database. wallpapers is what the adapter shows
 * and allWallpapers is the master copy that searches filter against. Every change to the shown
 * list builds a new CategoryAdapter instead of notifying the old one.
 */
package com.quavedor.wallpaper.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.adapters.CategoryAdapter;
import com.quavedor.wallpaper.database.WallpaperDatabase;
import com.quavedor.wallpaper.model.Category;
import com.quavedor.wallpaper.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWallpaperActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public WallpaperDatabase database;
    /**
     * Master copy that searches filter against; clearWallpapers leaves it untouched, so a search
     * during a refresh still matches the old categories.
     */
    private ArrayList<Category> allWallpapers;
    SwipeRefreshLayout swipeRefreshLayout = null;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    List<Category> wallpapers;
    CategoryAdapter wallpaperAdapter;

    /**
     * applyDimension multiplies by the screen density, so 8 dp on a density-2.0 screen gives 16
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    @Override
    public boolean onQueryTextSubmit(String newText) {
        String text = newText.toLowerCase(Locale.getDefault());
        filterWallpapers(text);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        String text = query.toLowerCase(Locale.getDefault());
        filterWallpapers(text);
        return false;
    }

    /**
     * An empty query restores every category; otherwise the name must contain the query ignoring
     * case, so "nat" keeps "Nature". The result is shown through a new adapter.
     */
    public void filterWallpapers(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        wallpapers.clear();
        if (charText.length() == 0) {
            wallpapers.addAll(allWallpapers);
        } else {
            for (Category wp : allWallpapers) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    wallpapers.add(wp);
                }
            }
        }

        resetAdapter();
    }


    /**
     * Removes the items one at a time from the front, then sends one range-removed notification
     * covering all of them.
     */
    public void clearWallpapers() {
        int size = wallpapers.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                wallpapers.remove(0);
            }
            this.wallpaperAdapter.notifyItemRangeRemoved(0, size);
        }
    }


    /**
     * A fresh adapter over the current wallpapers list, so it also picks up a list object that was
     * reassigned.
     */
    public void resetAdapter() {
        wallpaperAdapter = new CategoryAdapter(this, wallpapers);
        recyclerView.setAdapter(wallpaperAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wallpaper);

        // Initialize recyclerview
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refreshcircle);


        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this);


        // One span with zero spacing yields zero offsets on every side: left = 0 - 0*0/1 = 0 and
        // right = 1*0/1 = 0.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // Initialize list
        wallpapers = new ArrayList<>();
        allWallpapers = new ArrayList<>();
        database = new WallpaperDatabase(this);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Connectivity is checked only after the 3000 ms delay. When online, the list is
                // cleared before the new fetch starts, and the fetch shows its own progress bar.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (NetworkUtils.isNetworkConnected(SearchWallpaperActivity.this)) {
                            swipeRefreshLayout.setRefreshing(false);
                            clearWallpapers();
                            new WallpaperFetchTask().execute(new String[]{"http://api.example/gaming//api.php"});
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(SearchWallpaperActivity.this, getResources().getString(R.string.refresh_alert), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 3000);
            }
        });


        if (NetworkUtils.isNetworkConnected(this)) {
            new WallpaperFetchTask().execute(new String[]{"http://api.example/gaming//api.php"});
        } else {
            // The offline path replaces the wallpapers list object, so resetAdapter must run
            // afterwards to bind the adapter to it.
            wallpapers = database.getCategories();
            allWallpapers.addAll(wallpapers);
            if (wallpapers.size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.network_first_load), Toast.LENGTH_SHORT).show();
            }
            resetAdapter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawer_main, menu);

        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        final SearchView searchView = (SearchView) searchItem.getActionView();


        searchView.setOnQueryTextListener(this);


        // Hide the magnifier icon inside the search field
        ImageView magImage = searchView.findViewById(R.id.search_mag_icon);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        magImage.setLayoutParams(lp);

        // The action bar turns red while the search field is expanded and blue when it collapses.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.RED));
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLUE));
                }
                return true;
            }

        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Raw AsyncTask: doInBackground downloads the body off the main thread, and onPostExecute
     * hands the string to parseWallpapers on the main thread.
     */
    private class WallpaperFetchTask extends AsyncTask {
        protected String downloadJson(String... strings) {
            return NetworkUtils.downloadString(strings[0]);
        }

        protected void parseWallpapers(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);

            // A null or empty body shows only the network-error toast and leaves both lists as
            // they were.
            if (response != null && response.length() != 0) {
                try {
                    JSONObject json = new JSONObject(response);

                    JSONArray jsonArray = json
                            .getJSONArray("MaterialWallpaper");
                    // Each entry is saved to the database and appended to the list. getString
                    // throws on a missing key, which ends the loop, but the entries added so far
                    // stay and are still copied into allWallpapers below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject singleEntry = jsonArray.getJSONObject(i);

                        Category category = new Category();

                        database.insertCategory(new Category(singleEntry
                                .getString("cid"), singleEntry
                                .getString("category_name"), singleEntry
                                .getString("category_image"), singleEntry
                                .getString("total_gallery")));

                        category.setName(singleEntry.getString("category_name"));
                        category.setId(singleEntry.getString("cid"));
                        category.setUrl(singleEntry.getString("category_image"));
                        category.setPhotoCount(singleEntry.getString("total_gallery"));
                        wallpapers.add(category);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                allWallpapers.clear();
                allWallpapers.addAll(wallpapers);
                resetAdapter();

            } else {
                Toast.makeText(SearchWallpaperActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadJson((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseWallpapers((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spaces grid cells so that the gaps come out equal. Each column's share of the spacing is
     * computed with integer arithmetic, left to right.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets 30/10,
            // 20/20 and 10/30, so every gap between cells and at both outer edges is 30.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, so the top edge matches the bottom spacing
                // of each row.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Inner gaps only: with spanCount 3 and spacing 30, the left/right offsets are
                // 0/20, 10/10 and 20/0, which gives 30 between cells and none at the outer edges.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
