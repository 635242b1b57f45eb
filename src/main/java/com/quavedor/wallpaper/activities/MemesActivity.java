/*
 * Shows a feed of items fetched as JSON above a horizontal strip of category names, and narrows
 * the feed by a tapped category or by a search query. Two Volley GET requests fill the working
 * lists (categories, memes) and then copy them into the master lists (allCategories, allMemes).
 * Every filter rebuilds a working list from its master list in place and then notifies the
 * adapter, because each adapter was built over a working list. filterMode records whether a
 * category filter is active, so Back restores the full lists before it leaves the screen.
 * Pull-to-refresh resets the strip and sends both requests again.
 */
package com.quavedor.wallpaper.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.adapters.FeedAdapter;
import com.quavedor.wallpaper.adapters.MemeCategoryAdapter;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.listeners.CategoryClickListener;
import com.quavedor.wallpaper.model.Track;
import com.quavedor.wallpaper.utilities.ItemOffsetDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CategoryClickListener {

    private Toolbar toolbar;

    private TextView noMemesText;
    private ProgressBar progressBar;
    private SearchView searchView;

    private FeedAdapter memeAdapter;
    private RecyclerView memesRecyclerView;
    private MemeCategoryAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    //Arraylists
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Full category list from the last non-empty response; refresh and Back copy it into
     * categories after a filter has cut that list down to one entry.
     */
    private ArrayList<String> allCategories = new ArrayList<>();
    /**
     * The list the feed adapter renders; it is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Track> memes = new ArrayList<>();
    /**
     * Full parsed feed including the inserted ad entries; search and category filters always read
     * from here, never from memes.
     */
    private ArrayList<Track> allMemes = new ArrayList<>();

    /**
     * Set true by onRefresh and back to false once a meme response parses.
     */
    private boolean refreshing = false;
    /**
     * 1 while a category filter is applied, 0 otherwise; onBackPressed uses it to decide between
     * restoring the lists and leaving.
     */
    private int filterMode = 0;

    /**
     * Keeps items whose tag or title contains the query, ignoring case, so "Cat" keeps an item
     * tagged "funny cats". An item with a null tag is skipped even when its title would match.
     */
    private void filterMemes(String query) {
        memes.clear();
        for (int i=0; i< allMemes.size(); i++) {
            if (allMemes.get(i).getTag() != null)
                if (allMemes.get(i).getTag().toLowerCase().contains(query.toLowerCase()) || allMemes.get(i).getTitle().toLowerCase().contains(query.toLowerCase()))
                    memes.add(allMemes.get(i));
        }
        memeAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Feed");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed means the arrow first undoes an active category
                // filter instead of always closing the screen.
                onBackPressed();
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad request is sent either way; the banner is only made visible when
        // TabSettings.tabLayoutEnabled is true.
        if (!TabSettings.tabLayoutEnabled) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }

        memesRecyclerView = findViewById(R.id.rv_memes_list);
        categoryRecyclerView = findViewById(R.id.rv_category);
        progressBar = findViewById(R.id.progressBar);
        noMemesText = findViewById(R.id.no_memes_found);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);


        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new MemeCategoryAdapter(this, categories);
        categoryRecyclerView.setAdapter(categoryAdapter);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.meme_category_space);
        categoryRecyclerView.addItemDecoration(itemDecoration);


        // The third argument is this activity, which implements CategoryClickListener.
        memeAdapter = new FeedAdapter(this, memes, this);
        memeAdapter.setHasStableIds(true);
        memesRecyclerView.getItemAnimator().setChangeDuration(0L);
        memesRecyclerView.setHasFixedSize(true);
        // Removing the animator turns off item animations for the feed.
        memesRecyclerView.setItemAnimator(null);
        memesRecyclerView.setAdapter(memeAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Both loads start last because their callbacks write to the views and adapters bound
        // above.
        loadCategories();
        loadMemes();
    }

    /**
     * Fetches the category names and replaces the strip only when the "category" array is
     * non-empty; an empty array leaves the previous strip as it was, and a missing key throws a
     * JSONException that is caught and logged.
     */
    private void loadCategories() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://api.example/gaming/api_category.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("CatRes", response.toString());
                        try {
                            JSONArray categoriesArray = response.getJSONArray("category");
                            if (categoriesArray != null) {
                                if (categoriesArray.length() > 0) {
                                    categories.clear();
                                    for (int i = 0; i < categoriesArray.length(); i++) {
                                        JSONObject categoryObject = categoriesArray.optJSONObject(i);
                                        // optString returns an empty string for a missing "title",
                                        // so such an entry still takes a slot in the strip.
                                        String category = categoryObject.optString("title");
                                        categories.add(category);
                                    }

                                    // The master copy changes only after a successful parse, so a
                                    // failed load keeps the previous names for refresh and Back to
                                    // restore.
                                    allCategories.clear();
                                    allCategories.addAll(categories);
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Loaded memes stay shown when only the categories fail.
                if (allMemes.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    noMemesText.setVisibility(View.VISIBLE);
                    memesRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call shares the app's one request queue.
        MyApplication.getRequestQueue(this).add(jsonObjReq);
    }

    /**
     * Fetches the feed and turns each JSON entry into a Track. An empty "meme" array shows the
     * no-items text but leaves the old memes and allMemes contents untouched.
     */
    private void loadMemes() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://api.example/gaming/api_meme.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MemsRes", response.toString());
                        try {
                            JSONArray memesArray = response.getJSONArray("meme");
                            // These run before the array checks, so the refresh spinner stops on
                            // any parsed response. A missing "meme" key throws first, and the catch
                            // stops it.
                            refreshing = false;
                            swipeRefreshLayout.setRefreshing(false);

                            if (memesArray != null) {
                                if (memesArray.length() > 0) {
                                    memes.clear();

                                    for (int i = 0; i < memesArray.length(); i++) {
                                        // every fifth position gets an empty ad entry
                                        if (i != 0 && i % 5 == 0) {
                                            Track track = new Track();
                                            track.setAd(true);
                                            memes.add(track);
                                        }

                                        Track track = new Track();
                                        JSONObject meme = memesArray.optJSONObject(i);
                                        String name = meme.optString("title");
                                        String id = meme.optString("id");
                                        String likes = meme.optString("vote_count");
                                        String image = meme.optString("image");
                                        String views = meme.optString("view_count");
                                        String video = meme.optString("video");

                                        track.setTag(meme.optString("tag_name"));
                                        track.setId(id);
                                        track.setVoteCount(likes);
                                        track.setImage(image);
                                        track.setTitle(name);
                                        track.setUploadFormat(meme.optString("upload_format"));
                                        track.setViewCount(views);
                                        track.setVideo(video);

                                        memes.add(track);
                                    }

                                    // The master list is copied after the ads are added, so Back
                                    // and cleared searches bring the ad entries back too.
                                    allMemes.clear();
                                    allMemes.addAll(memes);

                                    memeAdapter.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);
                                    noMemesText.setVisibility(View.GONE);
                                    memesRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    noMemesText.setVisibility(View.VISIBLE);
                                    memesRecyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                noMemesText.setVisibility(View.VISIBLE);
                                memesRecyclerView.setVisibility(View.GONE);
                            }
                        } catch (org.json.JSONException e) {
                            // On a parse failure only the spinners stop; the list and the
                            // empty-state text keep whatever visibility they had.
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the category error path, this shows the empty state even when items from
                // an earlier load exist.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noMemesText.setVisibility(View.VISIBLE);
                memesRecyclerView.setVisibility(View.GONE);
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getRequestQueue(this).add(jsonObjReq);
    }

    /**
     * Collapses the strip to the chosen category and keeps items whose tag contains it as a
     * case-sensitive substring, so "Art" matches the tag "Artists" but not "art". It filters from
     * allMemes, so choosing a second category does not narrow the first result.
     */
    public void filterByCategory(String category) {
        filterMode = 1;
        categories.clear();
        categories.add(category);
        categoryAdapter.notifyDataSetChanged();

        memes.clear();
        for (int i=0; i<allMemes.size(); i++) {
            if (allMemes.get(i).getTag() != null)
                if (allMemes.get(i).getTag().contains(category))
                    memes.add(allMemes.get(i));
        }
        memeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCategorySelected(String category) {
        filterByCategory(category);
    }

    /**
     * Refresh reloads the feed first, then the categories, and undoes a category filter.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        filterMode = 0;
        categories.clear();
        // The strip is restored before the requests go out, so it is full again even if the
        // category request later fails.
        categories.addAll(allCategories);
        categoryAdapter.notifyDataSetChanged();
        loadMemes();
        loadCategories();
    }

    /**
     * The first Back after a category filter restores both full lists and stays on the screen; the
     * next Back leaves. A search filter does not set filterMode, so Back leaves directly while
     * search results are shown.
     */
    @Override
    public void onBackPressed() {
        if (filterMode == 1) {
            filterMode = 0;
            categories.clear();
            categories.addAll(allCategories);
            categoryAdapter.notifyDataSetChanged();

            memes.clear();
            memes.addAll(allMemes);
            memeAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initViews();
    }

    /**
     * Wires the toolbar search box to the feed. A query is filtered only when it has at least two
     * characters after trimming, but filterMemes gets it untrimmed. For example, " a " trims to
     * one character and is ignored, which keeps the current list. "ab " passes the check and is
     * matched with its trailing space. A blank query restores the full feed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meme_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search");
        // The zero-alpha colour makes the plate behind the query field transparent.
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.parseColor("#00FFFFFF"));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (s.trim().length() >= 2) {
                    filterMemes(s);
                } else if (s.trim().length() == 0) {
                    memes.clear();
                    memes.addAll(allMemes);
                    memeAdapter.notifyDataSetChanged();
                }

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.trim().length() >= 2) {
                    filterMemes(s);
                } else if (s.trim().length() == 0) {
                    memes.clear();
                    memes.addAll(allMemes);
                    memeAdapter.notifyDataSetChanged();
                }

                return false;
            }
        });
        return true;
    }
}
