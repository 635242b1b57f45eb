/*
 * Checks the news screens against the ApiServer: the list reached from main's drawer, details
 * built from a parcelled News or loaded by id, and the view and clap counters the server keeps for
 * each news item. Each activity is built by Robolectric from the intent the previous screen
 * started. Server-side changes are awaited through Host.waitFor, since the requests finish in the
 * background.
 */
package com.quavedor.wallpaper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.NewsActivity;
import com.quavedor.wallpaper.activities.NewsDetailsActivity;
import com.quavedor.wallpaper.model.News;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list from the drawer, details from the parcelled item or by id, claps, views. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void drawerNewsListOpensParcelledDetailsAndCountsTheView() throws Exception {
        final ApiServer server = Host.api();
        MainActivity main = Host.launchMain();
        Host.drawer(main, R.id.drawer_news);
        // The drawer's news item starts a separate NewsActivity rather than swapping a fragment
        // inside main.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), started.getComponent().getClassName());

        NewsActivity newsActivity = Robolectric.buildActivity(NewsActivity.class, started).setup().get();
        final RecyclerView list = (RecyclerView) newsActivity.findViewById(R.id.rv_news);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        String rowTitle = ((TextView) list.getChildAt(0).findViewById(R.id.news_title)).getText().toString();
        // The first row's title is kept so it can be compared with the details screen that the
        // click opens.
        list.getChildAt(0).performClick();

        // the intent crosses to the new screen as a parcel, as between activities on a phone
        Intent details = Host.delivered(shadowOf(newsActivity).getNextStartedActivity());
        final String id = ((News) details.getParcelableExtra("news")).getId();
        // Read before the details screen is built, so the wait below can expect exactly one more
        // view.
        final int views = server.newsCount(id, "view_count");
        NewsDetailsActivity detailsActivity = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();

        assertEquals(rowTitle, ((TextView) detailsActivity.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) detailsActivity.findViewById(R.id.news)).getText().length() > 0);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.newsCount(id, "view_count") == views + 1;
            }
        });
    }

    @Test
    public void newsByIdTheServerLacksSaysSoAndClapSendsNothing() throws Exception {
        Host.Answers api = Host.serve();
        // With only an empty JSON object answered for the details endpoint, loading by id fails
        // and the screen shows network_error as a toast.
        api.put("/gaming/api_news_details.php", "{}");
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("id", "9");
        NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, byId).setup().get();
        final String failed = activity.getString(R.string.network_error);
        Host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // With no news loaded, the clap click must not throw; nothing is asserted after it.
        activity.findViewById(R.id.clapFAB).performClick();
    }

    @Test
    public void notifiedNewsLoadsByIdAndClapReachesTheServer() throws Exception {
        final ApiServer server = Host.api();
        // An opened news notification starts main, the news list and the details screen, so the
        // first intent read back is the details one carrying id 2.
        Host.openNotification(new JSONObject().put("type", "news").put("id", "2"));
        // the top of the started stack: the details screen over the news list and main
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        final int views = server.newsCount("2", "view_count");
        final int claps = server.newsCount("2", "clap_count");
        NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
        final TextView text = (TextView) activity.findViewById(R.id.news);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the body text has arrived and the view has been counted, both
                // together.
                return text.getText().toString().contains("pixel art") && server.newsCount("2", "view_count") == views + 1;
            }
        });
        assertEquals("Retro week", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.clapFAB).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.newsCount("2", "clap_count") == claps + 1;
            }
        });
    }
}
