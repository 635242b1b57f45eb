/*
 * Shows a two-column grid of wallpapers fetched from a JSON endpoint, or read from the local store
 * when offline, with search, pull-to-refresh and ads. Once the activity is created, the fragment
 * either runs LoadWallpapersTask, whose onPostExecute parses the response, stores each item, may
 * put a promo entry first and rebuilds the adapter, or it loads stored wallpapers directly.
 * wallpapers is the list the adapter shows, while allWallpapers keeps the full set that
 * filterWallpapers searches. Taps go through the listener built in setUpAdapter, which counts
 * opens in preferences for interstitials and hands the list and name arrays to the image viewer.
 */
package com.quavedor.wallpaper.fragments;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Toast;

import com.quavedor.wallpaper.ItemClickListener;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.NewActivitySlideImage;
import com.quavedor.wallpaper.model.WallpaperInfo;
import com.quavedor.wallpaper.network.NetworkUtils;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.ItemOffsetDecoration;
import com.quavedor.wallpaper.utilities.NpaGridLayoutManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentWallpapersFragment extends Fragment {

/**
 * Gets its two-column grid layout and offset decoration in onActivityCreated, not in onCreateView.
 */
RecyclerView recyclerView;
/**
 * The list the current adapter shows; filtering and reloading clear and refill it in place, and
 * the offline path replaces it with the list read from wallpaperStore.
 */
List<WallpaperInfo> wallpapers;
public com.quavedor.wallpaper.database.WallpaperStore wallpaperStore;
com.quavedor.wallpaper.utilities.Preferences preferences;
private ProgressBar progressBar;
private InterstitialAd interstitialAd;
SwipeRefreshLayout swipeRefresh = null;
AdView adView;
com.quavedor.wallpaper.adapters.RecentWallpaperAdapter adapter;
int pageNumber = 1;
private SearchView searchView = null;
NetworkUtils networkUtils;
private WallpaperInfo currentWallpaper;
/**
 * Unfiltered copy of the loaded wallpapers, including the promo entry when one was added, so an
 * empty search can restore the full grid.
 */
ArrayList<WallpaperInfo> allWallpapers;
private SearchView.OnQueryTextListener queryListener;
ArrayList<String> imageNames;
ArrayList<String> categoryNames;
String[] imageNameArray;
String[] categoryNameArray;

/**
 * Always requests a banner, then only decides visibility from TabSettings.tabLayoutEnabled, so the
 * ad may load while hidden.
 */
private void updateBannerAd() {
    AdRequest adRequestBanner = new AdRequest.Builder().build();
    adView.loadAd(adRequestBanner);

    if (!TabSettings.tabLayoutEnabled) {
        adView.setVisibility(View.GONE);
    } else {
        adView.setVisibility(View.VISIBLE);

    }

}

/**
 * Does nothing if no interstitial has finished loading yet; the click is not remembered for a
 * later show.
 */
private void showInterstitialAd() {
    if (interstitialAd.isLoaded()) {
        interstitialAd.show();
    }

}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Builds the views and empty lists only; data loading waits for onActivityCreated.
    View view = inflater.inflate(R.layout.fragment_recent_wallpaper, container, false);


    // Without this the fragment's onCreateOptionsMenu would not be called.
    setHasOptionsMenu(true);

    allWallpapers = new ArrayList<WallpaperInfo>();
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    adView = (AdView) view.findViewById(R.id.adView);
    swipeRefresh.setColorSchemeResources(R.color.refreshcircle);
    wallpaperStore = new com.quavedor.wallpaper.database.WallpaperStore(getActivity());
    wallpapers = new ArrayList<>();
    imageNames = new ArrayList<>();
    categoryNames = new ArrayList<>();
    // Both arrays start with length zero and are replaced by toArray as names are collected.
    imageNameArray = new String[imageNames.size()];
    categoryNameArray = new String[categoryNames.size()];

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload runs 3000 ms after the pull, so the fragment may have been detached by
            // then, hence the checks below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = getActivity();
                    if (context == null || !isAdded())
                        return;
                    if (NetworkUtils.isNetworkConnected(getActivity())) {
                        // The spinner is stopped before loading; LoadWallpapersTask shows its own
                        // progress bar instead.
                        swipeRefresh.setRefreshing(false);
                        clearWallpapers();
                        new LoadWallpapersTask().execute("http://wallpaperhost.example/gaming//api.php?latest=popular");
                    } else {
                        swipeRefresh.setRefreshing(false);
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
    // Clearing first means only this fragment's search menu appears, not items inflated earlier.
    menu.clear();
    inflater.inflate(R.menu.searchforcategories, menu);
    final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    if (null != myActionMenuItem) {
        searchView = (SearchView) myActionMenuItem.getActionView();
    }
    if (null != searchView) {
        // The built-in magnifier icon of the search view is hidden and its drawable dropped.
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        searchIcon.setImageDrawable(null);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));


        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryStr) {
                Log.i("onQueryTextSubmit", queryStr);
                // Returning true marks the query as handled by the fragment rather than by the
                // default search intent.
                filterWallpapers(queryStr);

                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("onQueryTextChange", newText);
                // Filters on every keystroke, so each typed character rebuilds the adapter.
                filterWallpapers(newText);


                return true;
            }
        };

        searchView.setOnQueryTextListener(queryListener);


    }
    super.onCreateOptionsMenu(menu, inflater);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

    // Returning true ends handling here; only the default case falls through to the superclass.
    switch (item.getItemId()) {
        case R.id.share:
            try {
                // Plain-text share of the store link through a chooser; any exception from
                // starting it is ignored.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Gaming Zone");
                String sAux = "https://play.google.com/store/apps/details?id=com.quavedor.wallpaper";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share Via"));
            } catch (Exception e) {
            }
            return true;
        case R.id.rate:
            final String appPackageName = getActivity().getPackageName();
            try {
                // Tries the store app's market scheme first and falls back to the web page when no
                // activity can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;

        case R.id.action_search:

            // Returning false leaves the search item's expansion to its action view.
            return false;

        default:
            // Reattaches the query listener before the item is passed on to the superclass.
            searchView.setOnQueryTextListener(queryListener);

            break;
    }

    return super.onOptionsItemSelected(item);
}

/**
 * Builds a fresh adapter over the current wallpapers list and swaps it in, removing existing
 * views; the recycled view pool is cleared first so old holders are not reused.
 */
public void setUpAdapter() {

    ItemClickListener onItemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(int position) {

            // The count persists across sessions; for example a stored 5 becomes 6 here and
            // triggers the interstitial below.
            int clicks = preferences.getInt("popular_recent_count");
            preferences.putInt("popular_recent_count", ++clicks);

            // Every sixth opened wallpaper shows an interstitial.
            if (clicks % 6 == 0) {
                showInterstitialAd();
            }

            Intent intent;

            // A promo item opens the store page of the cars app instead of the image viewer.
            if (wallpapers.get(position).isPromo()) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ririoapps.cars"));

            } else {
                intent = new Intent(getActivity(), NewActivitySlideImage.class);
                // The viewer gets the tapped position plus both name arrays and the whole list;
                // the cast needs wallpapers to be an ArrayList at runtime.
                intent.putExtra("POSITION_ID", position);
                intent.putExtra("IMAGE_ARRAY", imageNameArray);
                intent.putExtra("IMAGE_CATNAME", categoryNameArray);
                intent.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) wallpapers);
            }
            startActivity(intent);

        }
    };
    if (recyclerView != null)
        recyclerView.getRecycledViewPool().clear();
    adapter = new com.quavedor.wallpaper.adapters.RecentWallpaperAdapter(getActivity(), wallpapers, onItemClickListener);
    recyclerView.swapAdapter(adapter, true);
}

/**
 * Lower-cases with the default locale and keeps items whose category or tag name contains the
 * query, e.g. "Car" becomes "car" and matches a category such as "Racing Cars" as well as the "Car
 * wallpapers ❤" promo.
 */
public void filterWallpapers(String searchString) {
    String query = searchString.toLowerCase(Locale.getDefault());
    wallpapers.clear();
    if (query.length() == 0) {
        // An empty query restores every item held in allWallpapers.
        wallpapers.addAll(allWallpapers);
    } else {
        wallpapers.clear();
        for (WallpaperInfo wp : allWallpapers) {
            if (wp.getCategoryName().toLowerCase(Locale.getDefault()).contains(query) || wp.getTagName().toLowerCase(Locale.getDefault()).contains(query)) {
                this.wallpapers.add(wp);
            }
        }

    }
    setUpAdapter();
}


/**
 * Removes items one at a time from the front, then reports the whole range to the adapter in one
 * call; with an empty list the adapter is not touched.
 */
public void clearWallpapers() {
    int size = wallpapers.size();

    if (size > 0) {
        for (int i = 0; i < size; i++) {
            wallpapers.remove(0);
        }

        adapter.notifyItemRangeRemoved(0, size);
    }
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Two columns; item spacing comes from the item_offset dimension.
    NpaGridLayoutManager gridLayoutManager = new NpaGridLayoutManager(getActivity(), 2);
    recyclerView.setLayoutManager(gridLayoutManager);
    ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
    recyclerView.addItemDecoration(itemDecoration);

    networkUtils = new NetworkUtils(getActivity());

    if(getActivity() != null) {
        // The connection check picks the path: online downloads and refreshes, offline reads what
        // earlier downloads saved.
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            new LoadWallpapersTask().execute("http://wallpaperhost.example/gaming//api.php?latest=popular");
        } else {
            // Offline: fall back to the locally stored wallpapers.
            wallpapers = wallpaperStore.getWallpapers();
            // Filled before setUpAdapter so searches cover the stored items.
            allWallpapers.addAll(wallpapers);
            // An empty store means nothing was ever downloaded, so the user is told to connect for
            // the first load.
            if (wallpapers.size() == 0)
                Toast.makeText(getActivity(), getResources().getString(R.string.network_first_load), Toast.LENGTH_SHORT).show();
            setUpAdapter();
            for (int i = 0; i < wallpapers.size(); i++) {
                currentWallpaper = wallpapers.get(i);
                // imageNames collects the images and categoryNames the category names. They
                // are sent as IMAGE_ARRAY and IMAGE_CATNAME and stay index-aligned with
                // wallpapers.
                imageNames.add(currentWallpaper.getImage());
                // List.toArray fills the given array when it fits and otherwise returns a new one
                // sized to the list, so the field is reassigned with the result.
                imageNameArray = imageNames.toArray(imageNameArray);
                categoryNames.add(currentWallpaper.getCategoryName());
                categoryNameArray = categoryNames.toArray(categoryNameArray);

            }
        }
    }

    // The interstitial starts loading here so it may be ready by the sixth tap.
    interstitialAd = new InterstitialAd(getActivity());
    interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
    AdRequest ads = new AdRequest.Builder().build();
    interstitialAd.loadAd(ads);
    interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    });
    // Created here, so the click listener's counter needs this method to have run before any tap.
    preferences = new com.quavedor.wallpaper.utilities.Preferences(getActivity());
    updateBannerAd();

    MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_banner_unit_id));

    updateBannerAd();
}


/**
 * Downloads on a background thread; onPreExecute and onPostExecute run on the main thread and
 * touch the views.
 */
private class LoadWallpapersTask extends AsyncTask<String, Void, String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used.
        return NetworkUtils.downloadString(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Nothing is shown once the fragment has left its activity, e.g. after a rotation.
        if (getContext() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // A null or empty body counts as a network error and leaves the current list untouched.
        if (result != null && result.length() != 0) {
            WallpaperInfo wallpaper;
            try {
                JSONObject json = new JSONObject(result);
                JSONArray array = json.getJSONArray("MaterialWallpaper");
                // Lists are cleared only after the JSON parses, so malformed text that fails here
                // keeps the old items.
                wallpapers.clear();
                imageNames.clear();
                categoryNames.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    wallpaper = new WallpaperInfo();


                    // getString throws when a required key is missing, ending the loop; items
                    // added before that stay and the code below still runs.
                    wallpaper.setCategoryName(object.getString("category_name"));
                    wallpaper.setImage(object.getString("image"));
                    wallpaper.setId(object.getString("id"));
                    wallpaper.setViewCount(object.getString("view_count"));
                    // tag_name is optional and yields an empty string when absent.
                    wallpaper.setTagName(object.optString("tag_name"));


                    wallpapers.add(wallpaper);
                    // Each parsed item is saved, which is what the offline path reads later.
                    wallpaperStore.insertWallpaper(wallpaper);
                    // The same names the offline path collects, in the same arrays.
                    imageNames.add(wallpaper.getImage());
                    imageNameArray = imageNames.toArray(imageNameArray);
                    categoryNames.add(wallpaper.getCategoryName());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            boolean carInstalled = ImageUtils.isAppInstalled("com.ririoapps.cars", getActivity());

            // Promote the cars app at the top of the list while it isn't installed.
            if (!carInstalled) {
                // Empty strings fill the other fields; only the name and the promo flag matter for
                // this entry.
                wallpaper = new WallpaperInfo("Car wallpapers ❤", "", "", "", "");
                wallpaper.setPromo(true);
                wallpapers.add(0, wallpaper);
            }
            allWallpapers.clear();
            // Refreshing the search copy after the promo is inserted keeps both lists in the same
            // order.
            allWallpapers.addAll(wallpapers);
            setUpAdapter();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }


    }
}

}
