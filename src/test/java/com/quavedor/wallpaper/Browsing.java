package com.quavedor.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quavedor.wallpaper.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the browsing tests: the user's ways in, and the rows as the lists show them. */
final class Browsing {

    private Browsing() {
    }

    /** A feed of one meme, as api_meme.php answers it. */
    static final String ONE_MEME = "{\"meme\":[{\"id\":\"2\",\"title\":\"Lag strikes again\",\"tag_name\":\"Gaming\","
            + "\"vote_count\":\"12\",\"image\":\"meme_lag.jpg\",\"view_count\":\"98\",\"video\":\"\",\"upload_format\":\"image\"}]}";

    /** A feed screen answered ONE_MEME while its chips fail: the meme stays shown, and a refresh that fails stops its spinner. */
    static void feedOutlastsFailures(View root, Host.Answers api) throws Exception {
        list(root, R.id.rv_memes_list, 1);
        Host.waitFor(() -> api.served.contains("/gaming/api_category.php"));
        // The chips' path is recorded only after its 500 has been sent, but the app may not have
        // read and handled it yet. The pause and idle let that failure land before the feed is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rv_memes_list).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.no_memes_found).getVisibility());

        // With the feed's path gone, the refresh gets a 500 after the 300 ms delay instead of
        // ONE_MEME.
        api.remove("/gaming/api_meme.php");
        SwipeRefreshLayout layout = root.findViewById(R.id.swipeRefreshLayout);
        // pull calls the listener directly, with no gesture to start the spinner, so it is set by
        // hand. The wait below then shows that the failed refresh clears it.
        layout.setRefreshing(true);
        pull(layout);
        Host.waitFor(() -> !layout.isRefreshing());
    }

    /** The view of the main tab whose fragment is of this class. */
    static View tab(final MainActivity activity, final Class<? extends Fragment> type) throws Exception {
        // A one-element array because the lambda may only capture effectively final locals.
        final View[] found = new View[1];
        Host.waitFor(() -> {
            Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                // A page can be attached before its view is created, so pages without a view are
                // passed over until they have one.
                if (type.isInstance(page) && page.getView() != null) {
                    found[0] = page.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The list with this id under root, once its adapter holds n rows. */
    static RecyclerView list(final View root, final int id, final int n) throws Exception {
        final RecyclerView list = root.findViewById(id);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    /** Row i bound by the list's own adapter, as the list would show it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder, not a laid-out child, so rows off the screen can be read too. The holder
        // is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String text(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** Scrolls row i onto the screen and taps its view id. */
    static void tap(final RecyclerView list, final int i, int id) throws Exception {
        list.scrollToPosition(i);
        // findViewHolderForAdapterPosition answers null until the scrolled-to row has been laid
        // out.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(id).performClick();
    }

    /** The menu of the activity's bar, once it holds this item. */
    static Menu menu(final Activity activity, final int itemId) throws Exception {
        final Menu[] found = new Menu[1];
        Host.waitFor(() -> {
            for (Toolbar bar : Host.find(activity.getWindow().getDecorView(), Toolbar.class)) {
                // Several toolbars can sit in the tree. Only a shown one holding the item counts,
                // and the last match wins.
                if (bar.isShown() && bar.getMenu().findItem(itemId) != null) {
                    found[0] = bar.getMenu();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static SearchView search(Activity activity, int itemId) throws Exception {
        return (SearchView) menu(activity, itemId).findItem(itemId).getActionView();
    }

    static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to ConnectivityManager callers.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A pull on the list: the layout calls its refresh listener, then the app waits 3 s. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is private, so it is read by reflection. getDeclaredField throws
        // NoSuchFieldException if the field is not there.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // 3100 ms is 100 ms past the app's 3 s wait, so whatever it runs after that wait has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }
}
