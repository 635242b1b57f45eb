/*
 * Shows one news article: either a whole item passed in the intent or one fetched by id with a
 * POST. It then renders the image, the title and the HTML body. The news field is shared state:
 * either path sets it, and the view-count and clap requests read its id. Showing the content
 * always sends a view-count request, and each tap of the clap button sends a clap request.
 */
package com.quavedor.wallpaper.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.model.News;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.wajahatkarim3.clapfab.ClapFAB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends AppCompatActivity {

    private News news;
    private Toolbar toolbar;

    private ImageView newsImage;
    private ClapFAB clapButton;
    private TextView newsText, titleText;

    /**
     * Blocks the screen with a dialog that cannot be cancelled; it is dismissed in both the
     * success and the error listener. The id goes as a form field through getParams. No retry
     * policy is set here, so Volley's default policy applies.
     */
    private void fetchNewsDetails(final String newsId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest newsDetailsRequest = new StringRequest(Request.Method.POST,
                "http://api.example/gaming/api_news_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONObject throws JSONException when "news" is missing, as for an
                    // unknown id.
                    JSONObject newsObject = jsonObject.getJSONObject("news");

                    news = new News();
                    news.setId(newsObject.optString("id"));
                    news.setTitle(newsObject.optString("title"));
                    news.setImage(newsObject.optString("image"));
                    news.setViewCount(newsObject.optString("view_count"));
                    news.setDescription(newsObject.optString("description"));
                    news.setClapCount(newsObject.optString("clap_count"));

                    showNewsContent();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse gets the same toast as a network failure, and the
                    // screen stays empty.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", newsId);
                return params;
            }
        };
        MyApplication.getRequestQueue(this).add(newsDetailsRequest);
    }

    private void initViews() {
        newsImage = findViewById(R.id.news_image);
        newsText = findViewById(R.id.news);
        clapButton = findViewById(R.id.clapFAB);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title);

        // The views must be bound first because the parcel branch calls showNewsContent
        // synchronously. In the id branch the content appears later, and news stays null until the
        // response parses.
        if (getIntent().hasExtra("id")) {
            fetchNewsDetails(getIntent().getStringExtra("id"));
        } else {
            // Without an "id" extra, a Parcelable "news" extra is expected; showNewsContent reads
            // it at once.
            news = getIntent().getParcelableExtra("news");
            showNewsContent();
        }


        toolbar.setTitle("News");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (!TabSettings.tabLayoutEnabled) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }

        clapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClap();
            }
        });


    }

    /**
     * Sends a GET with the article id and view=true in the query string; the response and any
     * error are ignored. It uses a 20-second timeout with no retries.
     */
    private void registerView() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://api.example/gaming/api_news_update.php?id=" + news.getId() + "&view=true", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getRequestQueue(getApplicationContext()).add(jsonObjReq);
    }

    /**
     * Sends one clap per button tap, with no local limit and no check of the result. Nothing is
     * sent while the news by id has not loaded.
     */
    private void sendClap() {
        if (news == null) {
            return;
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://api.example/gaming/api_news_update.php?id=" + news.getId() + "&clap=true", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getRequestQueue(getApplicationContext()).add(jsonObjReq);

    }

    /**
     * Loads the image from the upload folder and shows the title and the HTML description. Only
     * spaces in the file name are encoded, so "my pic.jpg" becomes "my%20pic.jpg" while other
     * characters pass through unchanged.
     */
    private void showNewsContent() {
        Picasso.with(this)
                .load("http://api.example/gaming//upload/news/" + news.getImage().replace(" ", "%20"))
                .placeholder(R.drawable.ic_slider)
                .into(newsImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        titleText.setText(news.getTitle());

        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newsText.setText(Html.fromHtml(news.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            newsText.setText(Html.fromHtml(news.getDescription()));
        }

        // Each call counts a view, so both load paths register one as soon as the content is
        // shown.
        registerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        initViews();
    }
}
