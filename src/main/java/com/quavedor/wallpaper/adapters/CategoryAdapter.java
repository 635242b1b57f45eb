/*
 * Shows wallpaper categories as cards, with a banner ad row placed before every eighth category
 * after the first. The constructor copies the given categories into items and adds a promo-flagged
 * Category before source indices 8, 16 and so on. getItemCount, getItemViewType and binding all
 * index items, not the original list. getItemViewType sends promo entries to AdHolder, which loads
 * the shared AdRequest on each bind, and sends other entries to CategoryHolder, which shows the
 * name, photo count and a Glide image. Tapping a category stores its id and name in AppConfig and
 * then starts ActivityWallpaperByCategory.
 */
package com.quavedor.wallpaper.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.ActivityWallpaperByCategory;
import com.quavedor.wallpaper.model.Category;
import com.quavedor.wallpaper.network.AppConfig;
import com.quavedor.wallpaper.utilities.Preferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over categories with a promo entry inserted after every eight real categories; such an
 * entry is marked by setPromo(true) on an otherwise empty Category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for ad rows; every other row gets 2 from getItemViewType, and onCreateViewHolder
     * compares only against this field.
     */
    int adViewType = 1;
    /**
     * Shared across all rows and overwritten by each bind and each click, so it only holds the
     * last category touched.
     */
    Category selectedCategory;
    Preferences prefs;
    /**
     * One spinner instance is started once and used as the placeholder for every row; it stays
     * null if the activity was null.
     */
    CircularProgressDrawable loadingDrawable;
    /**
     * Categories plus inserted promo entries; positions from RecyclerView index this list, so it
     * is longer than categories once there are more than eight.
     */
    private ArrayList<Category> items = new ArrayList<>();
    private AdRequest adRequest;
    private Activity activity;
    private List<Category> categories;

    public CategoryAdapter(Activity activity, List<Category> categories) {
        this.activity = activity;
        this.categories = categories;

        prefs = new Preferences(activity);
        adRequest = new AdRequest.Builder().build();

        // Worked example: 20 categories give promo entries before indices 8 and 16, so items has
        // 22 entries. Exactly 8 categories get none, because i never reaches 8, and an empty list
        // leaves items empty.
        for (int i = 0; i < categories.size(); i++) {
            // insert an ad placeholder before every 8th category
            if (i != 0 && i % 8 == 0) {
                Category category = new Category();
                category.setPromo(true);
                items.add(category);
            }
            items.add(categories.get(i));
        }

        if (activity != null) {
            loadingDrawable = new CircularProgressDrawable(activity);
            loadingDrawable.setStrokeWidth(5f);
            loadingDrawable.setCenterRadius(10f);
            loadingDrawable.start();
        }
    }

    @Override
    public int getItemCount()

    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Any holder that is not a CategoryHolder was created as an AdHolder for an ad row, and it
        // requests an ad again every time it is bound.
        if (viewHolder instanceof CategoryHolder)

        {
            CategoryHolder holder = (CategoryHolder) viewHolder;

            selectedCategory = items.get(position);

            holder.nameText.setText(selectedCategory.getName());
            // The count is concatenated as text, so a count of 12 shows as "12 Photos".
            holder.countText.setText(selectedCategory.getPhotoCount() + " Photos");

            // Promo entries are the inserted rows; they show a local drawable and the ad
            // label instead of a server image and count.
            if (selectedCategory.isPromo()) {
                Glide.with(activity)
                        .load(R.drawable.promo)
                        .into(holder.imageView);
                // Visibility is set in both branches because holders are recycled, and a holder
                // may still carry the state left by the previous entry it showed.
                holder.adLabel.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.GONE);
            } else {
                // Only spaces in the stored file name are percent-encoded, so "Dark Souls.jpg"
                // becomes "Dark%20Souls.jpg"; other characters pass through unchanged.
                Glide.with(activity)
                        .load("http://wallpaper-admin.example/gaming//upload/category/" + selectedCategory.getUrl().replace(" ", "%20"))
                        .apply(new RequestOptions().centerCrop().placeholder(loadingDrawable))
                        .into(holder.imageView);
                holder.adLabel.setVisibility(View.GONE);
                holder.countText.setVisibility(View.VISIBLE);
            }

            // The listener captures the position passed to this bind call rather than reading the
            // holder's current position at tap time.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.get(position) instanceof Category) {
                        selectedCategory = items.get(position);
                        if (selectedCategory.isPromo()) {

                            // Promo entries open a store page through an ACTION_VIEW intent
                            // instead of an activity in this app.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.football"));
                            activity.startActivity(intent);

                        } else {
                            String cat_id = selectedCategory.getId();
                            // The Intent below carries no extras, so these static AppConfig fields
                            // are the only way the chosen category reaches the started activity.
                            // They must be set before startActivity.
                            AppConfig.categoryId = selectedCategory.getId();
                            Log.e("cat_id", cat_id + "");
                            AppConfig.categoryName = selectedCategory.getName();

                            Intent intent = new Intent(activity, ActivityWallpaperByCategory.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

        } else {
            ((AdHolder) viewHolder).adView.loadAd(adRequest);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A promo item at position 0 uses the category layout; the constructor never puts a
        // promo there, because it skips i == 0.
        return items.get(position).isPromo() && position != 0 ? adViewType : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Ad rows inflate the ad layout; any other type value falls through to the category card
        // layout.
        if (viewType == adViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            return new AdHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new CategoryHolder(itemView);

    }


    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameText;
        public CardView cardView;
        public TextView adLabel, countText;

        public CategoryHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.category_name);
            imageView = (ImageView) itemView.findViewById(R.id.category_image);
            cardView = (CardView) itemView.findViewById(R.id.relativeLayout);
            adLabel = (TextView) itemView.findViewById(R.id.tv_ad);
            countText = (TextView) itemView.findViewById(R.id.category_count);
        }
    }

    /**
     * Holds the AdView from the ad layout; onBindViewHolder calls loadAd on it with the adapter's
     * single AdRequest.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        AdView adView;
        public AdHolder(View view) {
            super(view);
            adView = (AdView) view.findViewById(R.id.adView);
        }

    }
}
