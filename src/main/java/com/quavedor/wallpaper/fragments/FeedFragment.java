/*
 * Shows a feed of tracks loaded as JSON, with a horizontal strip of category names above it, a
 * search box in the options menu, and share and rate menu items. onCreateView finds the views and
 * starts the banner ad. onActivityCreated builds both adapters over this fragment's own lists and
 * then queues the feed and category requests, which a swipe-to-refresh repeats. allMemes holds the
 * whole feed as last loaded, and memes is the list the feed adapter shows. Search and category
 * picks refill memes from allMemes, so filtering never needs a network call.
 */
package com.quavedor.wallpaper.fragments;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavedor.wallpaper.activities.MyApplication;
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

/**
 * Listens for pull-to-refresh and for category picks through two listener interfaces, and both
 * category callbacks end in filterByCategory.
 */
public class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, com.quavedor.wallpaper.adapters.MemeCategoryAdapter.OnCategoryClickListener, CategoryClickListener {

    private RecyclerView memesRecycler, categoryRecycler;
    private FeedAdapter memeAdapter;
    private MemeCategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private TextView noMemesText;
    /**
     * The category adapter is given this exact list, so it is cleared and refilled in place and
     * never reassigned; a new list would not reach the adapter.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Snapshot of the category names from the last non-empty category response.
     */
    private ArrayList<String> categoryNamesCopy = new ArrayList<>();
    /**
     * Rows the feed adapter shows. Like categoryNames, it is shared with its adapter by reference,
     * so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<Track> memes = new ArrayList<>();
    /**
     * Full feed, ad markers included, that search and category filters read from. It changes only
     * when a non-empty feed response is parsed.
     */
    private ArrayList<Track> allMemes = new ArrayList<>();
    /**
     * Set by onRefresh and cleared when a feed response parses.
     */
    private boolean refreshing = false;
    private SearchView searchView;
    private SearchView.OnQueryTextListener searchListener;
    /**
     * Set to 1 when a category filter is applied.
     */
    private int filterMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed_list, container, false);

        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the search,
        // share and rate items never appear.
        setHasOptionsMenu(true);

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad is requested either way; the flag only decides whether its view takes space.
        if (TabSettings.tabLayoutEnabled) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        memesRecycler = (RecyclerView) view.findViewById(R.id.rv_memes_list);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.rv_category);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noMemesText = (TextView) view.findViewById(R.id.no_memes_found);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu, so only this fragment's search, share and rate items
        // are shown.
        menu.clear();
        inflater.inflate(R.menu.searchforcategories, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // Hides the magnifier glyph inside the search field; the later null drawable keeps it
            // from drawing even if shown.
            ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            icon.setVisibility(View.GONE);
            icon.setImageDrawable(null);
            // Ties the field to the host activity's searchable configuration from the system
            // search service.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Queries of 2 or more trimmed characters filter, and an empty query restores
                    // the full feed. A single character leaves the current list as is: "a " trims
                    // to length 1 and changes nothing. Returning false keeps the default
                    // SearchView handling.
                    if (newText.trim().length() >= 2) {
                        searchMemes(newText);
                    } else if (newText.trim().length() == 0) {
                        memes.clear();
                        memes.addAll(allMemes);
                        memeAdapter.notifyDataSetChanged();
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Same rule on every keystroke, so typing "ab" filters after the second
                    // letter, and deleting back to one letter keeps the "ab" results until the
                    // field is empty.
                    if (newText.trim().length() >= 2) {
                        searchMemes(newText);
                    } else if (newText.trim().length() == 0) {
                        memes.clear();
                        memes.addAll(allMemes);
                        memeAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            };
            searchView.setOnQueryTextListener(searchListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Not consumed here, so the search action view keeps its own expand behaviour.
        if (id == R.id.action_search) {
            return false;
        }
        if (id == R.id.share) {

            try {
                // Plain-text share of a store link for the app, shown through a chooser. Any
                // exception is swallowed, and the item still counts as handled.
                Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
                sharing.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.quavedor.wallpaper" + "\n" + "FootballWallpaper : best Wallpapers ever";
                sharing.putExtra(android.content.Intent.EXTRA_SUBJECT, "FootballWallpaper");
                sharing.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharing, "Share Via"));
            } catch (Exception e) {
            }

            return true;
        }
        if (id == R.id.rate) {

            String appPackageName = getActivity().getPackageName();
            try {
                // Tries the store app's market: scheme first. When no app handles it,
                // ActivityNotFoundException falls back to the web page for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            return true;
        }
        // For any other item the search listener is attached again before default handling.
        searchView.setOnQueryTextListener(searchListener);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCategorySelected(String categoryName) {
        filterByCategory(categoryName);
    }

    /**
     * Collapses the strip to the chosen name alone and keeps only feed entries whose tag contains
     * that name. The full strip comes back only on the next non-empty category response. A later
     * search reads allMemes, so it ignores this filter.
     */
    private void filterByCategory(String categoryName) {
        filterMode = 1;
        categoryNames.clear();
        categoryNames.add(categoryName);
        categoryAdapter.notifyDataSetChanged();

        memes.clear();
        for (int i = 0; i < allMemes.size(); i++) {
            // Substring match that is case-sensitive, unlike searchMemes. Category "Goal" matches
            // tag "Goals" but not "goal". Entries with a null tag never match.
            if (allMemes.get(i).getTag() != null && allMemes.get(i).getTag().contains(categoryName)) {
                memes.add(allMemes.get(i));
            }
        }
        memeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryClick(String categoryName) {
        filterByCategory(categoryName);
    }

    @Override
    public void onRefresh() {
        // Both lists reload; the spinner is stopped by the feed response or its failure, not by
        // the category call.
        refreshing = true;
        // The two requests run independently and their responses may arrive in either order.
        loadMemes();
        loadCategories();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Categories scroll sideways, with spacing from the meme_category_space dimension between
        // items.
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setAdapter(categoryAdapter = new MemeCategoryAdapter(getActivity(), categoryNames, this));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.meme_category_space);
        categoryRecycler.addItemDecoration(itemDecoration);

        // Built before the first loadMemes call, because the response handler notifies this
        // adapter.
        memeAdapter = new FeedAdapter(getActivity(), memes, this);
        // Stable ids tell RecyclerView that FeedAdapter's getItemId returns one fixed id per item.
        memeAdapter.setHasStableIds(true);
        // Must run before the animator is removed on the next lines, because getItemAnimator
        // returns null afterwards. With no animator, notifyDataSetChanged swaps rows without
        // animation.
        memesRecycler.getItemAnimator().setChangeDuration(0L);
        memesRecycler.setHasFixedSize(true);
        memesRecycler.setItemAnimator(null);
        memesRecycler.setAdapter(memeAdapter);

        // First load happens here; later loads come only from pull-to-refresh.
        swipeRefresh.setOnRefreshListener(this);
        loadMemes();
        loadCategories();
    }

    /**
     * Fetches the feed and rebuilds both memes and allMemes. A missing "meme" array throws
     * JSONException, which stops the spinners and leaves the old list in place.
     */
    private void loadMemes() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                "http://panel.example/gaming/api_meme.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the whole response body under the "MemsRes" tag.
                        Log.d("MemsRes", response.toString());

                        try {
                            JSONArray memesArray = response.getJSONArray("meme");

                            // The spinner stops as soon as the array is read, before any rows are
                            // built.
                            refreshing = false;
                            swipeRefresh.setRefreshing(false);
                            if (memesArray != null) {
                                // An empty array leaves memes and allMemes untouched but hides the
                                // list and shows the no-memes text.
                                if (memesArray.length() > 0) {
                                    memes.clear();
                                    // With 12 entries, markers go before indexes 5 and 10, so
                                    // memes ends with 14 items, and allMemes copies them markers
                                    // and all.
                                    for (int i = 0; i < memesArray.length(); i++) {

                                        // an extra marker item goes before every fifth entry
                                        if (i != 0 && i % 5 == 0) {
                                            Track adTrack = new Track();
                                            adTrack.setAd(true);
                                            memes.add(adTrack);
                                        }

                                        Track track = new Track();
                                        // optString returns an empty string for a missing key, so
                                        // absent fields become "" rather than throwing.
                                        JSONObject object = memesArray.optJSONObject(i);
                                        String memeTitle = object.optString("title");
                                        String id = object.optString("id");
                                        String likeCount = object.optString("vote_count");
                                        String imageUrl = object.optString("image");
                                        String viewCount = object.optString("view_count");
                                        String video = object.optString("video");
                                        String category = object.optString("tag_name");
                                        String uploadFormat = object.optString("upload_format");

                                        track.setTag(category);
                                        track.setId(id);
                                        track.setVoteCount(likeCount);
                                        track.setImage(imageUrl);
                                        track.setTitle(memeTitle);
                                        track.setUploadFormat(uploadFormat);
                                        track.setViewCount(viewCount);
                                        track.setVideo(video);

                                        memes.add(track);
                                    }
                                    // allMemes is rebuilt from memes after the loop, so any search
                                    // or category filter in effect is dropped and the full feed
                                    // shows.
                                    allMemes.clear();
                                    allMemes.addAll(memes);
                                    memeAdapter.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);
                                    noMemesText.setVisibility(View.GONE);
                                    memesRecycler.setVisibility(View.VISIBLE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    noMemesText.setVisibility(View.VISIBLE);
                                    memesRecycler.setVisibility(View.GONE);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                noMemesText.setVisibility(View.VISIBLE);
                                memesRecycler.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure stops both spinners but leaves the list and the
                            // no-memes text as they were.
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout hides the list even if an earlier load filled
                        // it; allMemes is kept.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        noMemesText.setVisibility(View.VISIBLE);
                        memesRecycler.setVisibility(View.GONE);
                    }
                }
        );

        // DefaultRetryPolicy takes the timeout, the retry count and the backoff multiplier. With 0
        // retries there is one attempt of up to 20 seconds, and the multiplier has no effect.
        int socketTimeout = 20000; // 20 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        // Every call shares the app's one request queue.
        MyApplication.getRequestQueue(getActivity()).add(jsObjRequest);
    }

    /**
     * Replaces the category strip; an empty array keeps the previous names. A failure here hides
     * the feed list only when no feed has loaded.
     */
    private void loadCategories() {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                "http://panel.example/gaming/api_category.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the whole category response under the "CatRes" tag.
                        Log.d("CatRes", response.toString());

                        try {
                            // A missing "category" key throws JSONException; it is logged and the
                            // strip stays as it was.
                            JSONArray categoriesArray = response.getJSONArray("category");

                            if (categoriesArray != null) {
                                if (categoriesArray.length() > 0) {
                                    // Cleared and refilled in place so the adapter keeps the same
                                    // list; a missing "title" adds an empty name.
                                    categoryNames.clear();
                                    for (int i = 0; i < categoriesArray.length(); i++) {
                                        JSONObject object = categoriesArray.optJSONObject(i);
                                        String catName = object.optString("title");
                                        categoryNames.add(catName);
                                    }
                                    // The snapshot is taken only after the full list is built.
                                    categoryNamesCopy.clear();
                                    categoryNamesCopy.addAll(categoryNames);
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // allMemes stays empty until a non-empty feed response arrives. If this
                        // failure comes first, the list is hidden, and a feed response that
                        // arrives later shows it again.
                        if (allMemes.isEmpty()) {
                            progressBar.setVisibility(View.GONE);
                            noMemesText.setVisibility(View.VISIBLE);
                            memesRecycler.setVisibility(View.GONE);
                        }
                    }
                }
        );

        // Same single 20-second attempt as the feed request.
        int socketTimeout = 20000; // 20 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        MyApplication.getRequestQueue(getActivity()).add(jsObjRequest);
    }

    /**
     * Case-insensitive substring match on tag or title, using the default locale's lower-casing.
     * Query "mes" matches title "Messi". An entry needs a non-null tag to match at all, even when
     * only its title contains the query.
     */
    private void searchMemes(String query) {
        memes.clear();
        for (int i = 0; i < allMemes.size(); i++) {
            if (allMemes.get(i).getTag() != null && (allMemes.get(i).getTag().toLowerCase().contains(query.toLowerCase()) || allMemes.get(i).getTitle().toLowerCase().contains(query.toLowerCase()))) {
                memes.add(allMemes.get(i));
            }
        }
        memeAdapter.notifyDataSetChanged();
    }
}
