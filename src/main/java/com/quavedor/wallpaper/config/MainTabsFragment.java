/*
 * Builds the main tabbed screen: four pages in a view pager, under a tab strip and a toolbar.
 * onCreateView only inflates the layout and looks up the views. onActivityCreated then does the
 * rest: styles the toolbar, sets the pager adapter, posts the tab link and setupTabs, and installs
 * a page listener. That listener retitles the toolbar and records the swipe count and the last
 * position in Preferences. The method ends by registering the toolbar with MainActivity and
 * loading an interstitial ad, which loads again after each close. The static tabLayout and
 * viewPager always point to the newest view.
 */
package com.quavedor.wallpaper.config;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.fragments.CategoryFragment;
import com.quavedor.wallpaper.fragments.FeedFragment;
import com.quavedor.wallpaper.fragments.RecentFragment;
import com.quavedor.wallpaper.fragments.RecentWallpapersFragment;
import com.quavedor.wallpaper.utilities.AppBarLayoutBehavior;
import com.quavedor.wallpaper.utilities.Preferences;

public class MainTabsFragment extends Fragment {

    public static int defaultTab = 1;

    /**
     * Static, so each onCreateView replaces them with the views of the latest instance.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    /**
     * Must match the number of cases in MainPagerAdapter.getItem and getPageTitle, or null pages and titles come
     * back.
     */
    public static int pageCount = 4;

    private Toolbar toolbar;
    private MainActivity activity;

    /**
     * Assigned only in onActivityCreated, after the page listener that reads it has been
     * installed.
     */
    Preferences preferences;
    /**
     * First load happens in onActivityCreated; the listener set there starts a new load each time
     * an ad is closed.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Needs activity from onAttach and toolbar from onCreateView. The toolbar must already carry a
     * navigation icon, because the tint call uses it without a null check. SRC_ATOP paints black
     * only over the icon's drawn pixels.
     */
    private void applyTabStyle(){
        Log.d("Log", "Tab Layout is Enabled");
        activity.setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.tabSelectedTextColor));

        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only views are looked up here; everything that needs the activity waits for
        // onActivityCreated.
        View view = inflater.inflate(R.layout.tab_layout, container, false);

        // Setup App Bar Layout / Behaviour
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.tab_appbar_layout);
        // The cast holds only while the app bar is a direct child of a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());

        // Setup tab layout and view pager
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter and listeners are attached later in onActivityCreated(), once the activity is available.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        return view;
    }

    /**
     * Positions 0 to 3 map to pages and titles; any other position gives null.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new RecentFragment();
                case 1:
                    return new CategoryFragment();
                case 2:
                    return new RecentWallpapersFragment();
                case 3:
                    return new FeedFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Read from the static pageCount on each call.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab texts when setupWithViewPager builds the tabs.
            switch (position) {
                case 0:
                    return MainTabsFragment.this.getResources().getString(R.string.tab_recent);
                case 1:
                    return MainTabsFragment.this.getResources().getString(R.string.tab_category);
                case 2:
                    return MainTabsFragment.this.getResources().getString(R.string.tab_favorite);
                case 3:
                    return MainTabsFragment.this.getResources().getString(R.string.tab_premium);
            }
            return null;
        }

    }

    @Override
    public void onAttach(Context context) {
        // A host that is not MainActivity fails the cast below with ClassCastException.
        super.onAttach(context);
        // Save the activity that contains the fragment
        this.activity = (MainActivity) context;
    }

    /**
     * Runs from the posted runnable after setupWithViewPager, so tab 0 exists and has its page
     * title as text. Its upper-cased text becomes the action bar title. getSupportActionBar is
     * non-null because applyTabStyle installed the toolbar earlier.
     */
    public void setupTabs() {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getSupportActionBar()
                    .setTitle(tabLayout.getTabAt(0).getText().toString().toUpperCase());
        }
        // Both callbacks act only on tabs that have an icon. Selecting a tab tints its icon with
        // tabSelectedTextColor and sets the action bar title to the upper-cased tab text;
        // unselecting restores tabTextColor.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getIcon() != null) {
                    // SRC_IN keeps the icon's shape and replaces its colors with the given one.
                    tab.getIcon().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.tabSelectedTextColor), PorterDuff.Mode.SRC_IN);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity())
                                .getSupportActionBar()
                                .setTitle(tab.getText().toString().toUpperCase());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getIcon() != null) {
                    if (getActivity() instanceof MainActivity) {
                        tab.getIcon().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.tabTextColor), PorterDuff.Mode.SRC_IN);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come first: it installs the toolbar as the support action bar, which setupTabs
        // later reads.
        applyTabStyle();

        // Page fragments go to the child fragment manager, so they belong to this fragment.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager())); // Pager

        // Post creates a runnable at the bottom of the UI thread queue
        tabLayout.post(new Runnable() {
            // Runs after onActivityCreated returns; setupTabs follows the link because it reads
            // tab 0, which only exists once the link is made.
            @Override
            public void run() {
                // Now we tell the tabLayout that we want to link it to our viewpager
                tabLayout.setupWithViewPager(viewPager);
                // Now we can add the other tab content
                setupTabs();
            }
        });

        // Fires on each page selection. It retitles the toolbar for positions 0 to 3, bumps the
        // swipe counter and, while attached, saves the position.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Positions outside 0 to 3 leave the title unchanged.
                switch (i) {

                    case 0:
                        toolbar.setTitle(MainTabsFragment.this.getString(R.string.tab_recent));
                        break;
                    case 1:
                        toolbar.setTitle(MainTabsFragment.this.getString(R.string.tab_category));
                        break;
                    case 2:
                        toolbar.setTitle(MainTabsFragment.this.getString(R.string.tab_favorite));
                        break;
                    case 3:
                        toolbar.setTitle(MainTabsFragment.this.getString(R.string.tab_premium));
                        break;

                }
                // Count page swipes
                int slideCount = preferences.getInt("tab_slide_count");
                // A read, increment and write on every selection: a stored 4 is saved back as 5.
                slideCount++;
                preferences.putInt("tab_slide_count", slideCount);

                // getActivity() is null after detach, and then the page position is not saved.
                if (getActivity() != null) {
                    // set is_back_presses value to false
                    preferences.putBoolean("is_back_presses", false);
                    // remember the current page
                    preferences.putInt("view_pager_position", i);
                }
            }
        });

        // Pager limit
        viewPager.setOffscreenPageLimit(4);

        // Register the toolbar with the Main Activity
        this.activity.registerToolbar(toolbar);

        // Listener callbacks and this method both run on the main thread, so no selection can
        // reach the listener before this assignment.
        preferences = new Preferences(getActivity());

        // Prepare Ads
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        // The ad unit id comes from a string resource.
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // The listener is attached after the first load starts; each close triggers a fresh load
        // for the next display.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        });

    }

}
