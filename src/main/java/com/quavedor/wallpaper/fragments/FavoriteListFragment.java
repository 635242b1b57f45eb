/*
 * Shows the favourites as a two-column grid and opens the image viewer on a tap. Each resume reads
 * every favourite again from FavoritesDatabase, rebuilds the parallel arrays the viewer takes, and
 * sets a new WallpaperGridAdapter whose click listener sends those arrays with the tapped
 * position.
 */
package com.quavedor.wallpaper.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.wallpaper.ItemClickListener;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.ActivitySlideImage;
import com.quavedor.wallpaper.adapters.WallpaperGridAdapter;
import com.quavedor.wallpaper.database.FavoritesDatabase;
import com.quavedor.wallpaper.model.Banner;
import com.quavedor.wallpaper.utilities.ItemOffsetDecoration;
import com.quavedor.wallpaper.utilities.NpaGridLayoutManager;

import java.util.List;

/**
 * The liked images in a two-column grid. It reloads on every resume, so a like or unlike made in
 * the viewer shows on return.
 */
public class FavoriteListFragment extends Fragment {

    RecyclerView recyclerView;
    List<Banner> favorites;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_recent_wallpaper, viewGroup, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Layout manager and decoration are set once per view; only the adapter changes on reload.
        recyclerView.setLayoutManager(new NpaGridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));

        // The list follows the database on every resume; there is nothing to pull.
        view.findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
    }

    public void loadFavorites() {
        // When called from onResume the activity is attached; an empty table gives zero-length
        // arrays and an empty grid.
        favorites = new FavoritesDatabase(getActivity()).getAllFavorites();

        // The viewer takes parallel arrays: image names, category names, ids and view counts.
        final String[] imageNames = new String[favorites.size()];
        final String[] categoryNames = new String[favorites.size()];
        final String[] ids = new String[favorites.size()];
        final String[] viewCounts = new String[favorites.size()];
        // Index i of every array describes favorites.get(i), so as long as the adapter reports
        // positions in the order of favorites, one position indexes all four arrays alike.
        // Example: tapping the third cell sends POSITION_ID 2, and element 2 of each array belongs
        // to that favourite.
        for (int i = 0; i < favorites.size(); i++) {
            Banner favorite = favorites.get(i);
            imageNames[i] = favorite.getImage();
            categoryNames[i] = favorite.getTitle();
            ids[i] = favorite.getId();
            viewCounts[i] = favorite.getViewCount();
        }

        // The arrays are captured by this listener, so a tap sends the data of the last load, not
        // of the database at the moment of the tap.
        ItemClickListener listener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), ActivitySlideImage.class);
                intent.putExtra("POSITION_ID", position);
                intent.putExtra("IMAGE_ARRAY", imageNames);
                intent.putExtra("IMAGE_CATNAME", categoryNames);
                intent.putExtra("ITEMID", ids);
                intent.putExtra("IMAGE_COUNT", viewCounts);
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(new WallpaperGridAdapter(getActivity(), favorites, listener));
    }
}
