/*
 * Shows the wallpaper categories in a one-column list. On start it downloads the category JSON
 * when a network is up, parsing each entry into a Category that is both stored through
 * WallpaperDatabase and shown; without a network it shows what that database holds. A swipe waits
 * three seconds, stops the spinner and downloads again if connected. Each new list is shown by
 * building a new CategoryAdapter.
 */
package com.quavedor.wallpaper.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.SearchWallpaperActivity;
import com.quavedor.wallpaper.adapters.CategoryAdapter;
import com.quavedor.wallpaper.database.WallpaperDatabase;
import com.quavedor.wallpaper.model.Category;
import com.quavedor.wallpaper.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category tab: the categories from the API in one column, or the stored copy when offline; its
 * search item opens the category search screen.
 */
public class CategoryFragment extends Fragment {

    /**
     * Created in onActivityCreated; the download task writes every parsed category into it, so a
     * later offline start shows the last downloaded list.
     */
    public WallpaperDatabase database;
    List<Category> categories;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_recent_wallpaper, viewGroup, false);
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.refreshcircle);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is made on the main thread, so the delayed run can touch views. The
                // fragment may be gone when it runs 3000 ms later, hence the isAdded check before
                // any getResources or view access.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                        if (NetworkUtils.isNetworkConnected(getActivity())) {
                            new LoadCategoriesTask().execute("http://api.example/gaming//api.php");
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.refresh_alert), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 3000);
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.category_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The search item opens the category search screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(getActivity(), SearchWallpaperActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        database = new WallpaperDatabase(getActivity());
        categories = new ArrayList<>();

        // Online, the task fills the list and builds the adapter when the download ends. Offline,
        // the stored list replaces the empty one at once; an empty database leaves an empty list
        // and shows the first-load notice.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            new LoadCategoriesTask().execute("http://api.example/gaming//api.php");
        } else {
            progressBar.setVisibility(View.GONE);
            categories = database.getCategories();
            if (categories.size() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.network_first_load), Toast.LENGTH_SHORT).show();
            }
            setupAdapter();
        }
    }

    /**
     * CategoryAdapter copies the list (adding its promo cards), so every new list needs a new
     * adapter.
     */
    public void setupAdapter() {
        // Called on the main thread only: at offline start and at the end of each download.
        recyclerView.setAdapter(new CategoryAdapter(getActivity(), categories));
    }

    private class LoadCategoriesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; onPostExecute treats a null or empty result as a failed
            // download.
            return NetworkUtils.downloadString(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // The task can end after the fragment has been detached, when getContext is null; then
            // there are no resources to show anything with, so the result is dropped.
            if (getContext() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);

            // A failed download keeps the list that is shown.
            if (response == null || response.length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is cleared only once a response has arrived. If parsing fails partway, the
            // categories parsed before the error stay stored and shown, since setupAdapter still
            // runs after the catch.
            categories.clear();
            try {
                // Expects an object whose MaterialWallpaper array holds entries with cid,
                // category_name, category_image and total_gallery; a missing key throws
                // JSONException and ends the loop.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("MaterialWallpaper");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject entry = jsonArray.getJSONObject(i);
                    Category category = new Category(entry.getString("cid"),
                            entry.getString("category_name"),
                            entry.getString("category_image"),
                            entry.getString("total_gallery"));
                    // Stored for the offline list.
                    database.insertCategory(category);
                    categories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setupAdapter();
        }
    }
}
