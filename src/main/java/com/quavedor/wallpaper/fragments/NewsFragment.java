/*
 * Shows a vertical list of news items loaded once as JSON, under a toolbar and above a banner ad.
 * onCreateView finds the views, wires the toolbar and loads the ad. onActivityCreated then creates
 * the adapter over newsList and calls loadNews. The response appends parsed items to that list and
 * switches the progress bar, empty-state views and list.
 */
package com.quavedor.wallpaper.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavedor.wallpaper.activities.MyApplication;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.adapters.NewsAdapter;
import com.quavedor.wallpaper.config.TabSettings;
import com.quavedor.wallpaper.model.News;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment{

    private RecyclerView newsRecycler;
    private NewsAdapter newsAdapter;
    private LinearLayout noDataContainer;
    private ProgressBar progressBar;
    private TextView noNewsText;
    /**
     * Shared with NewsAdapter by reference. loadNews appends without clearing, so each call adds
     * to what the list already holds.
     */
    private ArrayList<News> newsList = new ArrayList<News>();
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        newsRecycler = (RecyclerView) view.findViewById(R.id.rv_news);
        noNewsText = (TextView) view.findViewById(R.id.no_news_found);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_circular);
        noDataContainer = (LinearLayout) view.findViewById(R.id.no_data_container);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The navigation button finishes the whole host activity rather than going back a step.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad is requested in every case; the flag only sets its visibility.
        if(TabSettings.tabLayoutEnabled) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A LinearLayoutManager built from a context alone lays rows out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        newsRecycler.setLayoutManager(layoutManager);
        // Created before loadNews so that the response can notify it about the rows it appends.
        newsAdapter = new NewsAdapter(newsList, getActivity());
        newsRecycler.setAdapter(newsAdapter);
        loadNews();
    }

    private void loadNews() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                "http://panel.example/gaming/api_news.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws when "news" is missing, so the null branch below
                            // is not reached for that case; the catch shows the no-news text.
                            JSONArray newsArray = response.getJSONArray("news");
                            // An empty array shows the text and hides the list but leaves
                            // noDataContainer as it was; only the null branch shows the container.
                            if (newsArray != null) {
                                if (newsArray.length() > 0) {
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        // Missing keys become empty strings through optString
                                        // instead of throwing.
                                        JSONObject object = newsArray.optJSONObject(i);
                                        String newsTitle = object.optString("title");
                                        String newsImageUrl = object.optString("image");
                                        String newsDescription = object.optString("description");
                                        String clapsCount = object.optString("clap_count");
                                        String viewsCount = object.optString("view_count");
                                        String newsId = object.optString("id");

                                        News news = new News();
                                        news.setImage(newsImageUrl);
                                        news.setDescription(newsDescription);
                                        news.setTitle(newsTitle);
                                        news.setId(newsId);
                                        news.setViewCount(viewsCount);
                                        news.setClapCount(clapsCount);
                                        newsList.add(news);
                                    }
                                    // On success the container is hidden as well as the text, so
                                    // neither empty-state view stays on screen.
                                    newsAdapter.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);
                                    noNewsText.setVisibility(View.GONE);
                                    noDataContainer.setVisibility(View.GONE);
                                    newsRecycler.setVisibility(View.VISIBLE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    noNewsText.setVisibility(View.VISIBLE);
                                    newsRecycler.setVisibility(View.GONE);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                noNewsText.setVisibility(View.VISIBLE);
                                noDataContainer.setVisibility(View.VISIBLE);
                                newsRecycler.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A parse failure shows the text and hides the list, leaving
                            // noDataContainer as it was.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            noNewsText.setVisibility(View.VISIBLE);
                            newsRecycler.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout gives the same screen as a parse failure.
                        progressBar.setVisibility(View.GONE);
                        noNewsText.setVisibility(View.VISIBLE);
                        newsRecycler.setVisibility(View.GONE);
                    }
                }
        );

        // With 0 retries Volley makes one attempt of up to 20 seconds.
        int socketTimeout = 20000; // 20 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        MyApplication.getRequestQueue(getActivity()).add(jsObjRequest);
    }
}
