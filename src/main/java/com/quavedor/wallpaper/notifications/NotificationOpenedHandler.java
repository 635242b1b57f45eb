/*
 * Handles a tapped OneSignal notification by reading "type" and "id" from its extra data and
 * opening a screen to match. For "image" it opens a slide-image screen over MainActivity. For
 * "news" it opens details over a news list over MainActivity. For "link" it views launchURL in
 * whatever app handles it. The image and news branches always return after sending; the link
 * branch returns only when an app starts. Every other case opens MainActivity in a fresh task,
 * using the context from the constructor.
 */
package com.quavedor.wallpaper.notifications;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;

import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.NewActivitySlideImage;
import com.quavedor.wallpaper.activities.NewsActivity;
import com.quavedor.wallpaper.activities.NewsDetailsActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Used to build each intent and to start the final activity.
     */
    private Context context;

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    // Opens the screen named by the "type" value of the notification data.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType action = result.action.type;

        JSONObject data = result.notification.payload.additionalData;

        Intent intent;
        if (data != null) {
            // optString returns an empty string for a missing key rather than null, so type.equals
            // never throws; such data falls through to MainActivity.
            String id = data.optString("id");
            String type = data.optString("type");

            // Serves as the bottom of both back stacks and as the fallback target.
            intent = new Intent(context, MainActivity.class);

            if (type.equals("image")) {
                Intent imageIntent = new Intent(context, NewActivitySlideImage.class);
                imageIntent.putExtra("id", id);

                // Build the back stack for the target screen
                TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
                // Adds MainActivity's declared parents first, then MainActivity, then the image
                // screen, so Back from the image screen leads to the main screen.
                taskBuilder.addParentStack(MainActivity.class);
                taskBuilder.addNextIntent(intent);
                taskBuilder.addNextIntent(imageIntent);
                // Both branches use request code 0 with FLAG_UPDATE_CURRENT, so a matching pending
                // intent that already exists gets this notification's id in place of its old one.
                PendingIntent clickIntentPending =
                        taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    // A cancelled send is only logged; the return below still runs, so no fallback
                    // screen opens.
                    clickIntentPending.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                return;

            } else if (type.equals("news")) {
                Intent newsListIntent = new Intent(context, NewsActivity.class);
                Intent newsDetailsIntent = new Intent(context, NewsDetailsActivity.class);
                newsDetailsIntent.putExtra("id", id);

                // Build the back stack for the target screen
                TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
                // Stack order is parents, MainActivity, news list, then details, so Back from
                // details shows the list.
                taskBuilder.addParentStack(MainActivity.class);
                taskBuilder.addNextIntent(intent);
                taskBuilder.addNextIntent(newsListIntent);
                taskBuilder.addNextIntent(newsDetailsIntent);
                PendingIntent clickIntentPending =
                        taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    clickIntentPending.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                return;

            } else if (type.equals("link")) {
                // An empty or missing "launchURL" still parses to a URI that no app may handle;
                // the main screen below opens then.
                String url = data.optString("launchURL");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the start succeed from a non-activity context.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    context.startActivity(browserIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // Control falls through to open MainActivity instead.
                    e.printStackTrace();
                }
            }
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        // Reached when data is null, "type" matches none of the handled values or no app opens the
        // link.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK with CLEAR_TASK starts MainActivity as the root of its task, clearing
        // activities already in that task.
        context.startActivity(intent);
    }
}
