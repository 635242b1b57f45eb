/*
 * Stands in for the app's web API (wallpapers, memes, news, app version and the uploaded images),
 * which cannot be had here. The tests point the JVM's HTTP proxy at this server, so every request
 * of the app arrives here with its full URL; it routes on the path whatever the host. Its data is
 * in stubs/server/data, and the counts the app bumps are kept in memory while it runs.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {

    /**
     * Created once by start() and shared by every later caller, so all tests in the JVM talk to
     * the same server and see the same counters.
     */
    private static ApiServer instance;

    /**
     * A path relative to the working directory, so the tests must run from the folder that holds
     * stubs.
     */
    private final File dataDir = new File("stubs/server/data");
    /**
     * The JSON arrays below are loaded once at start-up; the wallpaper and news objects inside
     * them are changed in place when the app bumps a count, and are never written back to disk.
     */
    private final JSONArray categories;
    private final JSONArray wallpapers;
    private final JSONArray memeCategories;
    private final JSONArray memes;
    private final JSONArray news;
    private final JSONObject version;
    private final HttpServer server;

    private ApiServer() throws IOException, JSONException {
        categories = new JSONArray(read("categories.json"));
        wallpapers = new JSONArray(read("wallpapers.json"));
        memeCategories = new JSONArray(read("meme_categories.json"));
        memes = new JSONArray(read("memes.json"));
        news = new JSONArray(read("news.json"));
        version = new JSONObject(read("version.json"));
        // Binding to port 0 lets the system pick a free port, which port() then reports; only the
        // loopback address accepts connections.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        // Up to eight requests are handled at once, which is why every method that reads or
        // changes the shared JSON is synchronized on this server.
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
    }

    /**
     * Synchronized so that two threads starting the server at the same moment still get one
     * instance; a missing or malformed data file surfaces as an IllegalStateException wrapping the
     * cause.
     */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("API stand-in did not start", e);
            }
        }
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Changes what api_version.php reports from then on, for example to make the app see a newer
     * version; the JSON stays an int here but is answered as a string.
     */
    public synchronized void setVersionCode(int code) {
        try {
            version.put("version_code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the in-memory count, so a test can check that the app's updateviewcount.php calls
     * reached the server.
     */
    public synchronized int viewCount(String wallpaperId) {
        return find(wallpapers, wallpaperId).optInt("view_count");
    }

    public synchronized int newsCount(String newsId, String field) {
        return find(news, newsId).optInt(field);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // Runs of slashes are collapsed first, so "//gaming///upload/a.jpg" is routed as
            // "/gaming/upload/a.jpg".
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            // Image paths are served straight from files: upload/NAME, upload/category/NAME or
            // upload/news/NAME, with no further slash allowed in NAME.
            if (path.matches("/gaming/upload/((category|news)/)?[^/]+")) {
                File file = new File(dataDir, path.substring("/gaming/".length()));
                if (file.isFile()) {
                    // Only the .png suffix is checked; any other file goes out as JPEG.
                    String type = file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                    send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, null, null);
                }
                return;
            }
            JSONObject answer = answer(path, params(exchange));
            if (answer == null) {
                send(exchange, 404, null, null);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            // A JSON failure is rethrown as an IOException, the only checked exception handle may
            // throw; the exchange is still closed by the finally block.
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer of an API path, or null when there is none (404). */
    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/gaming/api.php":
                JSONArray list = new JSONArray();
                // When both are given, cat_id wins over latest; with neither, the category list is
                // answered.
                if (params.containsKey("cat_id")) {
                    for (JSONObject w : sorted(wallpapers, "uploaded")) {
                        if (w.optString("cid").equals(params.get("cat_id"))) {
                            // Names before "=" are the keys the answer uses, so a wallpaper's
                            // category_name is sent as cat_name and its image as images in this
                            // mode only.
                            list.put(fields(w, "cat_name=category_name", "images=image", "cid", "view_count", "id", "tag_name"));
                        }
                    }
                } else if (params.containsKey("latest")) {
                    // Only latest=popular sorts by view count; any other value of latest gives
                    // newest first.
                    String order = "popular".equals(params.get("latest")) ? "view_count" : "uploaded";
                    for (JSONObject w : sorted(wallpapers, order)) {
                        list.put(fields(w, "category_name", "image", "id", "view_count", "tag_name"));
                    }
                } else {
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject c = categories.getJSONObject(i);
                        int total = 0;
                        for (int j = 0; j < wallpapers.length(); j++) {
                            if (wallpapers.getJSONObject(j).optString("cid").equals(c.optString("cid"))) {
                                total++;
                            }
                        }
                        // total_gallery counts the wallpapers whose cid matches, for example two
                        // wallpapers with cid "3" give "2" for that category; it is sent as a
                        // string like every other field.
                        list.put(fields(c, "cid", "category_name", "category_image").put("total_gallery", String.valueOf(total)));
                    }
                }
                return new JSONObject().put("MaterialWallpaper", list);
            case "/gaming/api_category.php":
                return new JSONObject().put("category", all(memeCategories, "title"));
            case "/gaming/api_meme.php":
                return new JSONObject().put("meme", all(memes, "title", "id", "vote_count", "image", "view_count", "video", "tag_name", "upload_format"));
            case "/gaming/api_news.php":
                return new JSONObject().put("news", all(news, "title", "image", "description", "clap_count", "view_count", "id"));
            case "/gaming/api_news_details.php":
                // A missing id gives a null parameter, which no item matches, so the answer is
                // null and the client gets a 404.
                JSONObject item = find(news, params.get("id"));
                return item == null ? null : new JSONObject().put("news", fields(item, "title", "image", "description", "clap_count", "view_count", "id"));
            case "/gaming/api_news_update.php":
                item = find(news, params.get("id"));
                if (item == null) {
                    return null;
                }
                // Both counts may go up in one request; each needs exactly the value "true", and
                // the answer carries the counts after the increase.
                if ("true".equals(params.get("view"))) {
                    item.put("view_count", item.optInt("view_count") + 1);
                }
                if ("true".equals(params.get("clap"))) {
                    item.put("clap_count", item.optInt("clap_count") + 1);
                }
                return fields(item, "view_count", "clap_count").put("success", true);
            case "/gaming/updateviewcount.php":
                JSONObject wallpaper = find(wallpapers, params.get("img_id"));
                if (wallpaper == null) {
                    return null;
                }
                wallpaper.put("view_count", wallpaper.optInt("view_count") + 1);
                return fields(wallpaper, "id", "view_count").put("success", true);
            case "/gaming/api_image_details.php":
                wallpaper = find(wallpapers, params.get("id"));
                return wallpaper == null ? null : new JSONObject().put("image", fields(wallpaper, "category_name", "image", "view_count"));
            case "/gaming/api_version.php":
                return new JSONObject().put("version", fields(version, "id", "version_name", "version_code"));
            default:
                return null;
        }
    }

    /** A new object of the named fields as strings; "out=in" names a field "out" from "in". A wallpaper's category_name comes from its category. */
    private JSONObject fields(JSONObject from, String... names) throws JSONException {
        JSONObject result = new JSONObject();
        for (String name : names) {
            // Without "=" indexOf gives -1, so out is the whole name and substring(0) below makes
            // in the whole name too; "cat_name=category_name" gives out "cat_name" and in
            // "category_name".
            String out = name.contains("=") ? name.substring(0, name.indexOf('=')) : name;
            String in = name.substring(name.indexOf('=') + 1);
            // optString turns numbers into text, so a view_count of 5 is answered as "5"; a field
            // that is absent becomes an empty string.
            String value = from.optString(in);
            // Wallpapers carry only a cid, so their category name is looked up in the category
            // with the same cid.
            if (in.equals("category_name") && !from.has(in)) {
                value = find(categories, "cid", from.optString("cid")).optString("category_name");
            }
            result.put(out, value);
        }
        return result;
    }

    private JSONArray all(JSONArray from, String... names) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < from.length(); i++) {
            result.put(fields(from.getJSONObject(i), names));
        }
        return result;
    }

    /** The wallpapers, highest value of the field first ("uploaded" dates compare as strings). */
    private static List<JSONObject> sorted(JSONArray from, final String field) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < from.length(); i++) {
            result.add(from.getJSONObject(i));
        }
        // Sorting is descending: view_count compares as integers, any other field as strings, so
        // "uploaded" values order by their text.
        Collections.sort(result, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return field.equals("view_count")
                        ? Integer.compare(b.optInt(field), a.optInt(field))
                        : b.optString(field).compareTo(a.optString(field));
            }
        });
        return result;
    }

    private static JSONObject find(JSONArray from, String id) {
        return find(from, "id", id);
    }

    private static JSONObject find(JSONArray from, String key, String value) {
        for (int i = 0; i < from.length(); i++) {
            JSONObject item = from.optJSONObject(i);
            // Comparison is as strings, so numeric ids in the data match the string ids from the
            // request; a null value matches nothing.
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** The query parameters and, for a POST, the form fields of the body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        // The form body is appended after the query, so a key given in both takes the body's
        // value, the later put into the map replacing the earlier.
        if ("POST".equals(exchange.getRequestMethod())) {
            form = (form == null ? "" : form + "&") + new String(readAll(exchange.getRequestBody()), "UTF-8");
        }
        Map<String, String> params = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                // Empty pieces, such as the trailing "&" left when a POST body is empty, are
                // skipped; a piece without "=" maps to an empty value.
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    // URLDecoder also turns "+" into a space, as form encoding expects.
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        return params;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            // A length of -1 tells HttpServer there is no body, so 404 answers go out without a
            // Content-Type.
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // Giving the exact length makes a fixed-length response rather than a chunked one.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
