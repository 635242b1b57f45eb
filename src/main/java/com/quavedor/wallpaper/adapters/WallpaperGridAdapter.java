/*
 * Binds Banner items to fixed-height grid cards that show a server image, a title and the raw view
 * count text, with the info container hidden. createHolder wraps each inflated card in a
 * MaterialRippleLayout, so rows get a touch ripple. The constructor computes the card height from
 * the stored device width and builds one spinner that serves as the Glide placeholder for every
 * image. Taps on the image pass the holder's adapter position to the ItemClickListener.
 */
package com.quavedor.wallpaper.adapters;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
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
import com.balysv.materialripple.MaterialRippleLayout;
import com.quavedor.wallpaper.ItemClickListener;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.model.Banner;
import com.quavedor.wallpaper.utilities.Preferences;

import java.util.List;

public class WallpaperGridAdapter
        extends RecyclerView.Adapter {

    private Context context;

    /**
     * Positions from RecyclerView index this list directly; nothing is inserted into it.
     */
    private List<Banner> wallpapers;
    Preferences prefs;
    Preferences settings;
    LinearLayout.LayoutParams layoutParams;
    ItemClickListener listener;
    CircularProgressDrawable loadingDrawable;
    /**
     * Overwritten on every bind; it only refers to the last bound banner.
     */
    Banner currentWallpaper;


    public WallpaperGridAdapter(Context context, List<Banner> wallpapers, ItemClickListener listener) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.prefs = new Preferences(context);
        this.settings = new Preferences(context);
        int width = settings.getInt("device_width");
        // The card height is two thirds of the stored width, using integer division: a width of
        // 1440 gives 1440 - 480 = 960.
        int height = width - (width / 3);
        this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        this.listener = listener;

        // There is no null check on context here, so the constructor needs a non-null context.
        this.loadingDrawable = new CircularProgressDrawable(context);
        loadingDrawable.setStrokeWidth(5f);
        loadingDrawable.setCenterRadius(10f);
        loadingDrawable.start();
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public WallpaperHolder createHolder(ViewGroup view, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // The holder receives the ripple wrapper as its itemView rather than the inflated card
        // itself.
        MaterialRippleLayout layout = MaterialRippleLayout.on(inflater.inflate(R.layout.lsv_item_grid_wallpaper, view, false)).rippleOverlay(true).rippleAlpha(0.2F).rippleColor(-10987432).rippleHover(true).rippleDelayClick(false).create();
        return new WallpaperHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWallpaper((WallpaperHolder) holder, position);
    }

    public void bindWallpaper(WallpaperHolder holder, int position) {
        currentWallpaper = wallpapers.get(position);

        // The info container is hidden on every bind, so the title and count set below are
        // assigned even though that container is not shown.
        holder.container.setVisibility(View.GONE);
        // Only spaces in the image path are percent-encoded before it is appended to the upload
        // base address.
        Glide.with(context)
                .load("http://wallpaper-admin.example/gaming//upload/" + currentWallpaper.getImage().replace(" ", "%20"))
                .apply(new RequestOptions().centerCrop().placeholder(loadingDrawable))
                .into(holder.imageView);
        holder.titleText.setText(currentWallpaper.getTitle());
        // The view count is set as given, without the ImageUtils.formatCount step that the other
        // adapters apply.
        holder.viewsText.setText(currentWallpaper.getViewCount());
    }

    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class WallpaperHolder
            extends RecyclerView.ViewHolder {
        public ImageView imageView;
        TextView titleText, viewsText;
        LinearLayout container;
        ProgressBar progressBar;
        RelativeLayout rootLayout;

        /**
         * findViewById searches descendants, so the card's ids are still found through the ripple
         * wrapper passed in as itemView.
         */
        public WallpaperHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item);
            titleText = (TextView) itemView.findViewById(R.id.txt_cat);
            viewsText = (TextView) itemView.findViewById(R.id.tvView);
           
            container = (LinearLayout) itemView.findViewById(R.id.llView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.linear);
            // Every holder gets the adapter's single LayoutParams object, so every card shares the
            // same computed height.
            rootLayout.setLayoutParams(layoutParams);

            itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time and passed to the listener without a range
                    // check.
                    int myPos = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(myPos);
                    }
                }
            });
        }
    }
}
