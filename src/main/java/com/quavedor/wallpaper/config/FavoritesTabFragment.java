/*
 * Builds the favorites screen from the shared tab layout. It attaches a custom app bar behavior,
 * titles the toolbar and makes it the activity's action bar, and fills the view pager with one
 * favorites-list page through a child-fragment adapter. The tab strip is linked to the pager in a
 * posted runnable but stays hidden. Android's order of onAttach, then onCreateView, then
 * onActivityCreated matters: the host stored in onAttach is used by setupToolbar, and the toolbar
 * found in onCreateView is registered with that host afterwards.
 */
package com.quavedor.wallpaper.config;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.fragments.FavoriteListFragment;
import com.quavedor.wallpaper.utilities.AppBarLayoutBehavior;

public class FavoritesTabFragment extends Fragment {

    /**
     * Number of pages the adapter reports; getItem and getPageTitle handle only position 0, so any
     * larger value yields null pages and titles.
     */
    public static int tabCount = 1;

    /**
     * Static, so every new view from onCreateView overwrites these and they point to the most
     * recently created screen.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    private Toolbar toolbar;
    private MainActivity activity;

    /**
     * Needs activity from onAttach and toolbar from onCreateView, so it may only run after the
     * toolbar lookup.
     */
    private void setupToolbar() {
        toolbar.setTitle(R.string.drawer_favorite);
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, container, false);

        // Setup App Bar Layout / Behaviour
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.tab_appbar_layout);
        // The cast holds only while the app bar sits directly inside a CoordinatorLayout;
        // otherwise it throws ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());

        // Setup tab layout and view pager
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // All three callbacks are empty, so page changes have no effect here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar();

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new FavoritesPagerAdapter(getChildFragmentManager())); // Pager

        // ViewPager clamps an index past the last page, so with tabCount 1 this selects page 0.
        viewPager.setCurrentItem(2);

        // Post creates a runnable at the bottom of the UI thread queue
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Now we tell the tabLayout that we want to link it to out viewpager
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // The posted link runs after this and leaves visibility alone, so the strip stays linked
        // but not shown.
        tabLayout.setVisibility(View.GONE);

        return view;
    }

    /**
     * An inner class, so getPageTitle can reach the outer fragment's resources.
     */
    class FavoritesPagerAdapter extends FragmentPagerAdapter {

        public FavoritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new FavoriteListFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Read on each call, so a change to the static tabCount takes effect at the next
            // adapter update.
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Uses the outer fragment's resources, so this only works while the fragment
                    // is attached.
                    return FavoritesTabFragment.this.getResources().getString(R.string.tab_favorite);
            }
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // Any host other than MainActivity fails the cast below with ClassCastException.
        super.onAttach(context);
        // Save the activity that contains the fragment
        this.activity = (MainActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run, so toolbar is set by the time it is registered.
        super.onActivityCreated(savedInstanceState);
        // Register the toolbar with the Main Activity
        this.activity.registerToolbar(toolbar);
    }
}
