/*
 * Shows wallpapers as fixed-height grid cards, each with an image, its category name and a
 * formatted view count. Promo-flagged items show a bundled drawable and the ad label, and their
 * info container is hidden. Other items load the server image through Glide, with one shared
 * spinner as placeholder. The row height is computed once in the constructor from the stored
 * device width and applied to each holder's root layout. Taps on an image pass the adapter
 * position to the ItemClickListener, and the list is also exposed through the static
 * sharedWallpapers.
 */
package com.quavedor.wallpaper.adapters;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavedor.wallpaper.ItemClickListener;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.model.WallpaperInfo;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.Preferences;

import java.util.List;

/**
 * Adapter for WallpaperInfo items where the promo flag marks a promo row.
 */
public class RecentWallpaperAdapter
        extends RecyclerView.Adapter {

    /**
     * Static, so it holds the same list object as items of the most recently constructed adapter,
     * whichever screen created it.
     */
    public static List<WallpaperInfo> sharedWallpapers;
    public List<WallpaperInfo> items;
    /**
     * Overwritten on every bind; it only reflects the last bound row.
     */
    WallpaperInfo currentItem;
    Preferences prefs;
    Preferences settings;
    /**
     * One LayoutParams object is shared by every holder, which gives every card the same height.
     */
    LinearLayout.LayoutParams layoutParams;
    ItemClickListener listener;
    CircularProgressDrawable loadingDrawable;
    private Context context;

    public RecentWallpaperAdapter(Context context, List<WallpaperInfo> wallpapers, ItemClickListener listener) {
        this.context = context;
        this.items = wallpapers;
        this.sharedWallpapers = wallpapers;

        this.prefs = new Preferences(context);
        this.settings = new Preferences(context);
        int width = settings.getInt("device_width");
        // The height is two thirds of the width with integer division: a width of 1080 gives 1080
        // - 360 = 720, and 1000 gives 1000 - 333 = 667.
        int height = width - (width / 3);
        this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        this.listener = listener;
        // Without a context the spinner stays null, and Glide gets a null placeholder.
        if (context != null) {
            this.loadingDrawable = new CircularProgressDrawable(context);
            loadingDrawable.setStrokeWidth(5f);
            loadingDrawable.setCenterRadius(10f);
            loadingDrawable.start();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public RecentWallpaperHolder createHolder(ViewGroup view, int viewType) {
        View viewLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.lsv_item_grid_wallpaper_2, view, false);
        return new RecentWallpaperHolder(viewLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecentWallpaperHolder) holder, position);
    }

    public void bindItem(RecentWallpaperHolder holder, int position) {
        currentItem = items.get(position);
        //Add Ad Model
        if (currentItem.isPromo()) {
            // INVISIBLE rather than GONE keeps the container's space in the card, so promo rows
            // keep the same layout as wallpaper rows.
            holder.container.setVisibility(View.INVISIBLE);
            Glide.with(context)
                    .load(R.drawable.promonew)
                    .into(holder.imageView);
            // The ad label is shown here and hidden in the other branch because recycled holders
            // keep whatever visibility the previous item set.
            holder.adLabel.setVisibility(View.VISIBLE);

        } //Add DataModel

        else {
            holder.container.setVisibility(View.VISIBLE);
            // Only spaces in the image path are percent-encoded before it is appended to the
            // upload base address.
            Glide.with(context)
                    .load("http://wallpaper-admin.example/gaming//upload/" + currentItem.getImage().replace(" ", "%20"))
                    .apply(new RequestOptions().centerCrop().placeholder(loadingDrawable))
                    .into(holder.imageView);
            holder.adLabel.setVisibility(View.GONE);
        }

        // The title is set for promo rows too, from whatever category name the promo item carries.
        holder.titleText.setText(currentItem.getCategoryName());
        // The view count is numeric; an empty value clears the recycled view's old text, and
        // non-numeric text makes parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(currentItem.getViewCount())) {
            holder.viewsText.setText(ImageUtils.formatCount(Long.parseLong(currentItem.getViewCount())));
        } else {
            holder.viewsText.setText("");
        }
    }

    @Override
    public RecentWallpaperHolder onCreateViewHolder(ViewGroup view, int viewType) {
        return createHolder(view, viewType);
    }

    public class RecentWallpaperHolder
            extends RecyclerView.ViewHolder {
        public ImageView imageView;
        TextView titleText, viewsText, adLabel;
        RelativeLayout rootLayout;
        LinearLayout container;
        ProgressBar progressBar;
       

        public RecentWallpaperHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item);
            titleText = (TextView) itemView.findViewById(R.id.txt_cat);
            viewsText = (TextView) itemView.findViewById(R.id.tvView);
           
            container = (LinearLayout) itemView.findViewById(R.id.llView);
            adLabel = (TextView) itemView.findViewById(R.id.tv_ad);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.linear);
            // Every holder receives the adapter's shared params, so the computed height is applied
            // once, when the holder is created, not on each bind.
            rootLayout.setLayoutParams(layoutParams);

            itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, and the size check keeps it from indexing
                    // past the end of items if the list shrank after the holder was bound.
                    int myPos = getAdapterPosition();
                    if (listener != null&&myPos<items.size()) {
                        listener.onItemClick(myPos);
                    }
                }
            });
        }
    }
}
