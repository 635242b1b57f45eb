package com.quavedor.wallpaper;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkDispatcher;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.quavedor.wallpaper.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import apistub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the phone gives the app in these runs: the network (the API stand-in) and time to load. */
public final class Host {

    private Host() {
    }

    /** Starts the API stand-in and points the JVM's HTTP proxy setting at it. */
    public static ApiServer api() {
        ApiServer server = ApiServer.start();
        // Plain-http requests in this JVM honour these properties, so they reach the local server
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** What a server of the test's own answers: the body put for a path, 500 (late) for any other; and the paths it answered. */
    public static final class Answers extends ConcurrentHashMap<String, String> {
        public final Set<String> served = ConcurrentHashMap.newKeySet();
    }

    /** Starts a server of the test's own in the API's place, through the same proxy setting. */
    public static Answers serve() throws IOException {
        final Answers answers = new Answers();
        // Port 0 takes any free port, and backlog 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Runs of slashes are collapsed, so a URL like "//gaming/api_meme.php" still finds the
            // put key.
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String body = answers.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            if (body == null) {
                // a failure answers after the answers that succeed
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // A length of -1 sends no body with the 500, and the empty write after it is harmless.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            // Recorded only after the answer is closed, so a waiter sees a path only once its
            // answer has left.
            answers.served.add(path);
        });
        // A cached pool means a 300 ms failure does not hold up the answers that succeed.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return answers;
    }

    /** The live worker threads of the Volley request queues in this JVM. */
    public static long networkDispatchers() {
        // Counts threads across the whole JVM, including queues left by earlier activities that
        // are still alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Runs the main looper until the condition holds (background loads deliver there), or fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The main looper does not run on its own here. Idling each pass delivers the results
            // that loads have posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is tested before the deadline, so a pass that meets it just after 20 s
            // still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            // The pause gives background loads time to progress between passes.
            Thread.sleep(20);
        }
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first, a view before its children, so the list follows layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** MainActivity started as the phone's launcher starts it. */
    public static MainActivity launchMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Taps a drawer item, as the NavigationView passes the tap on. */
    public static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent as the system hands it to the started activity: through a parcel. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading starts at the current position, which is at the end after writing, so it is
        // rewound first.
        parcel.setDataPosition(0);
        // The copy keeps only what survives parceling, just as the started activity would see it.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The user opens a notification whose data is the given object, through the handler MyApplication registered. */
    public static void openNotification(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        // The handler is called directly. With no handler registered, this throws
        // NullPointerException.
        OneSignal.mInitBuilder.mNotificationOpenedHandler.notificationOpened(result);
    }
}
