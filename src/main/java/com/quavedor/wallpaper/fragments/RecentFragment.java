/*
 * Shows the latest wallpapers in a two-column grid, with search, share and rate menu items, a
 * banner and an interstitial ad. When the device is online, onActivityCreated starts
 * LoadWallpapersTask, which downloads JSON off the main thread, parses it into wallpapers, writes
 * each item to WallpaperStore and rebuilds the adapter; when offline, the stored items are shown
 * instead. wallpapers is the list the adapter displays and allWallpapers the unfiltered copy that
 * search rebuilds it from, while imageArray and categoryNameArray carry names to the slide viewer.
 * Pull-to-refresh clears the grid and reruns the task after a delay.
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
import com.quavedor.wallpaper.adapters.RecentWallpaperAdapter;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.database.WallpaperStore;
import com.quavedor.wallpaper.model.WallpaperInfo;
import com.quavedor.wallpaper.network.NetworkUtils;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.ItemOffsetDecoration;
import com.quavedor.wallpaper.utilities.NpaGridLayoutManager;
import com.quavedor.wallpaper.utilities.Preferences;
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

public class RecentFragment extends Fragment {
    public WallpaperStore wallpaperStore;
    /**
     * The list handed to the adapter; filtering and loading change it in place, and setupAdapter
     * wraps whichever list object this field holds at that moment.
     */
    List<WallpaperInfo> wallpapers;
    /**
     * Holds every item from the last load, including any promo entry, so a search can be undone by
     * rebuilding wallpapers from it.
     */
    ArrayList<WallpaperInfo> allWallpapers;
    RecentWallpaperAdapter adapter;

    RecyclerView recyclerView;
    ArrayList<String> imageNames;
    ArrayList<String> categoryNames;
    /**
     * Image names in list order, passed to the slide viewer; it is rebuilt with toArray each time
     * a name is added.
     */
    String[] imageArray;
    String[] categoryNameArray;
    NetworkUtils api;
    SwipeRefreshLayout swipeRefresh=null;
    int page=1;
    private WallpaperInfo currentWallpaper;
    private ProgressBar progressBar;
    private InterstitialAd interstitialAd;
    private SearchView.OnQueryTextListener queryListener;
    private SearchView searchView=null;
    Preferences preferences;
    AdView adView;

    public RecentFragment() {
    }

    /**
     * A banner request is loaded every time; the banner is then shown only when
     * TabSettings.tabLayoutEnabled is true and hidden otherwise.
     */
    private void updateAdVisibility() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (!TabSettings.tabLayoutEnabled) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the interstitial only if one has finished loading; otherwise the click goes through
     * without an ad.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_recent_wallpaper, viewGroup, false);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        allWallpapers = new ArrayList<>();
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        adView=(AdView) view.findViewById(R.id.adView);
        swipeRefresh.setColorSchemeResources(R.color.refreshcircle);

        wallpaperStore = new WallpaperStore(getActivity());
        wallpapers = new ArrayList<WallpaperInfo>();
        imageNames = new ArrayList<String>();
        categoryNames = new ArrayList<String>();
        // Both arrays start with length 0; List.toArray allocates a new array of the list's size
        // whenever the one passed in is too short.
        imageArray = new String[imageNames.size()];
        categoryNameArray = new String[categoryNames.size()];

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 3000 ms before reloading; the attachment check inside drops the work if
                // the fragment was detached in the meantime, because getResources and the task
                // need an attached activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        if(NetworkUtils.isNetworkConnected(getActivity())) {
                            // The swipe spinner is stopped at once in both branches;
                            // LoadWallpapersTask shows its own progress bar while it downloads.
                            swipeRefresh.setRefreshing(false);
                            // Emptying the list first lets the adapter animate the removal before
                            // the new data arrives.
                            clearWallpapers();
                            new LoadWallpapersTask().execute("http://panel.studio.example/gaming//api.php?latest=");
                        }else{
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes items already in the menu so that only this fragment's inflated menu remains.
        menu.clear();
        menuInflater.inflate(R.menu.searchforcategories,menu);
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if(myActionMenuItem!=null) {
             searchView = (SearchView) myActionMenuItem.getActionView();
        }
        if(searchView!=null) {
            ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            searchViewIcon.setVisibility(View.GONE);
            searchViewIcon.setImageDrawable(null);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Both submit and every text change run the filter, so the grid updates while the user
            // types.
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    Log.i("onQueryTextSubmit", s);
                    filterWallpapers(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    Log.i("onQueryTextChange", s);
                    filterWallpapers(s);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()){
                case R.id.action_search:
                    // Returning false leaves the search item's expandable action view to handle
                    // the tap itself.
                    return false;
                case R.id.share:
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Gaminezone");
                        String sAux = "ttps://play.google.com/store/apps/details?id=com.quavedor.wallpaper";
                        i.putExtra(Intent.EXTRA_TEXT, "h" + sAux);
                        startActivity(Intent.createChooser(i, "Share Via"));
                        return true;
                    }
                    catch (Exception e) {
                        return true;
                    }
                case R.id.rate:
                    String link = getActivity().getPackageName();
                    try {
                        // Tries the store app through the market scheme first; if no activity
                        // handles it, the ActivityNotFoundException branch opens the web page for
                        // the same package name.
                        Intent myIntentApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
                        startActivity(myIntentApp);
                    } catch (ActivityNotFoundException anfe) {
                        Intent myIntentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link));
                        startActivity(myIntentWeb);
                    }
                    return true;
                default:
                    searchView.setOnQueryTextListener(queryListener);
                    return super.onOptionsItemSelected(menuItem);

            }
    }

    public void setupAdapter(){
        ItemClickListener listener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The tap count is stored in Preferences and every sixth tap tries an
                // interstitial: a stored count of 11 becomes 12, and 12 % 6 == 0 calls
                // showInterstitial.
                int clicked = preferences.getInt("popular_recent_count");
                clicked += 1;
                preferences.putInt("popular_recent_count", clicked);
                if (clicked % 6 == 0) {
                    showInterstitial();
                }
                Intent intent;

                // A promo entry is the promotional item inserted at index 0, and it opens a
                // store page instead of the viewer.
                if(wallpapers.get(position).isPromo()){
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ririoapps.cars"));
                }else{
                    // The viewer receives the tapped position together with the displayed list and
                    // both name arrays.
                    intent = new Intent(getActivity(), NewActivitySlideImage.class);
                    intent.putExtra("POSITION_ID", position);
                    intent.putExtra("IMAGE_ARRAY", imageArray);
                    intent.putExtra("IMAGE_CATNAME", categoryNameArray);
                    intent.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) wallpapers);
                }



                startActivity(intent);
            }
        };
        if(recyclerView!=null) {
            // Clearing the pool stops view holders created for the previous adapter from being
            // reused by the new one.
            recyclerView.getRecycledViewPool().clear();
        }
        // A new adapter is built on every call; swapAdapter with true removes and recycles the
        // views currently on screen.
        adapter = new RecentWallpaperAdapter(getActivity(),wallpapers,listener);
        recyclerView.swapAdapter(adapter, true);
    }

    /**
     * Matching is case-insensitive on category name and tag only. For example, "Cat" matches a
     * category name of "Fantasy cats". An empty query restores every item, including any
     * promotional entry.
     */
    public void filterWallpapers(String newText) {
        // The query and the compared fields are both lowercased with the default locale, so the
        // match ignores case.
        newText = newText.toLowerCase(Locale.getDefault());
        wallpapers.clear();
        if (newText.length() == 0) {
            wallpapers.addAll(allWallpapers);
        }
        else
        {
            wallpapers.clear();
            for (WallpaperInfo w : allWallpapers)
            {
                if (w.getCategoryName().toLowerCase(Locale.getDefault()).contains(newText) || w.getTagName().toLowerCase(Locale.getDefault()).contains(newText))
                {
                    wallpapers.add(w);
                }
            }
        }
        setupAdapter();
    }

    public void clearWallpapers(){
        // Removes from the front size times, then sends one range notification so the adapter
        // animates the whole removal; for example, with 8 items, index 0 is removed 8 times and
        // notifyItemRangeRemoved(0, 8) follows.
        int size = wallpapers.size();
        if(size>0){
            for (int i = 0; i < size; i++) {
                wallpapers.remove(0);
            }
            adapter.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Background task to fetch wallpapers
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and only downloads; everything that touches views or lists
            // waits for onPostExecute on the main thread.
            return fetchJson(params);
        }

        protected String fetchJson(String... urls) {
            // Download Json data in background thread
            return NetworkUtils.downloadString(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            parseResponse(result);
        }

        protected void parseResponse(String response) {
            super.onPostExecute(response);
            // Returns without touching any view when the fragment was detached while the download
            // ran.
            if (getContext() == null) {
                return;
            }

            progressBar.setVisibility(View.GONE);

            // A null or empty body leaves the current list and adapter untouched; only the
            // progress bar has been hidden.
            if (response == null || response.length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonResponse = new JSONObject(response);
                Log.d("RecentJSON",jsonResponse.toString());
                // Parsing json
                JSONArray jsonArray = jsonResponse.getJSONArray("MaterialWallpaper");
                wallpapers.clear();
                imageNames.clear();
                categoryNames.clear();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject mainObject = jsonArray.getJSONObject(i);
                    WallpaperInfo wallpaperInfo = new WallpaperInfo();
                    // category_name, image, id and view_count use getString, so a missing one
                    // throws and ends the loop, keeping the items parsed up to that point;
                    // tag_name uses optString, which gives an empty string when absent.
                    wallpaperInfo.setCategoryName(mainObject.getString("category_name"));
                    wallpaperInfo.setImage(mainObject.getString("image"));
                    wallpaperInfo.setId(mainObject.getString("id"));
                    wallpaperInfo.setViewCount(mainObject.getString("view_count"));
                    wallpaperInfo.setTagName(mainObject.optString("tag_name"));
                    wallpapers.add(wallpaperInfo);
                    // Each parsed item is also written to the store, which is what the offline
                    // path in onActivityCreated reads.
                    wallpaperStore.insertWallpaper(wallpaperInfo);
                    // The same names the offline path collects, in the same arrays.
                    imageNames.add(wallpaperInfo.getImage());
                    // Passing the previous array lets toArray reuse it when it is long enough;
                    // after the third name is added, for instance, a new array of length 3
                    // replaces the one of length 2.
                    imageArray = imageNames.toArray(imageArray);
                    categoryNames.add(wallpaperInfo.getCategoryName());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            // Reached after a parse error too, so the promo check and the adapter rebuild run on
            // whatever was parsed.
            if (!ImageUtils.isAppInstalled("com.ririoapps.cars", getActivity())) {
                WallpaperInfo wallpaperInfo = new WallpaperInfo("Car wallpapers ⭐","","","","");
                wallpaperInfo.setPromo(true);
                // Inserted at index 0, so the promo becomes the first grid item whenever the app
                // is not installed.
                wallpapers.add(0, wallpaperInfo);
            }

            // Refreshes the search source so that later filtering works on this load, promo
            // included.
            allWallpapers.clear();
            allWallpapers.addAll(wallpapers);

            setupAdapter();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the download starts; parseResponse hides it again once a result
            // arrives.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lays the grid out in two columns, with spacing between items from the item_offset
        // dimension.
        recyclerView.setLayoutManager(new NpaGridLayoutManager(getActivity(), 2));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        api = new NetworkUtils(getActivity());

        if(getActivity()!=null){
            if(NetworkUtils.isNetworkConnected(getActivity())) {
                new LoadWallpapersTask().execute("http://panel.studio.example/gaming//api.php?latest=");
            }else{
                // When offline, this replaces the list object with the stored one; allWallpapers
                // keeps a copy for search, as the online load does.
                wallpapers = wallpaperStore.getWallpapers();
                // allWallpapers was created empty in onCreateView, so appending gives it exactly
                // the stored items.
                allWallpapers.addAll(wallpapers);
                if(wallpapers.size()==0){
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_first_load), Toast.LENGTH_SHORT).show();
                }
                setupAdapter();
                for (int i=0;i<wallpapers.size();i++){

                    currentWallpaper = wallpapers.get(i);
                    imageNames.add(currentWallpaper.getImage());
                    imageArray = imageNames.toArray(imageArray);

                    categoryNames.add(currentWallpaper.getCategoryName());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                }


            }
        }

        // The interstitial is created and a first ad is requested here; showInterstitial only
        // shows it once isLoaded reports true.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one is closed, so an ad can be ready for the
                // next sixth tap.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // preferences is first set here, so the click counter in setupAdapter needs this method to
        // have run before any tap.
        preferences = new Preferences(getActivity());
        updateAdVisibility();

        String admobapp_id=getResources().getString(R.string.admob_banner_unit_id);
        // Initializes the ads SDK with the banner unit id string, after which the banner is
        // requested and its visibility set once more.
        MobileAds.initialize(getActivity(),admobapp_id);

        updateAdVisibility();

    }




}
