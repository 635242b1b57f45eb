/*
 * Binds UserProfile entries to fixed-height grid cards that show a server image and a formatted
 * view count, with the title text hidden. The constructor reads the stored device width to set the
 * card height and builds one spinner that Glide uses as the placeholder for every image.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindItem. Taps on the image
 * pass the holder's adapter position to the ItemClickListener.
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
import com.quavedor.wallpaper.ItemClickListener;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.model.UserProfile;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.Preferences;

import java.util.List;

public class ViewCountAdapter
        extends RecyclerView.Adapter {

    /**
     * Overwritten on every bind; it only refers to the last bound profile.
     */
    UserProfile currentItem;
    Preferences prefs;
    Preferences settings;
    /**
     * Created once and shared by every holder's root layout.
     */
    LinearLayout.LayoutParams layoutParams;
    ItemClickListener listener;
    CircularProgressDrawable loadingDrawable;
    private Context context;
    private List<UserProfile> items;

    public ViewCountAdapter(Context context, List<UserProfile> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;

        this.prefs = new Preferences(context);
        this.settings = new Preferences(context);
        int width = settings.getInt("device_width");
        // The card height is two thirds of the stored width, using integer division: a width of
        // 720 gives 720 - 240 = 480.
        int height = width - (width / 3);
        this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        this.listener = listener;

        // There is no null check on context here, so the constructor needs a non-null context for
        // the spinner and for Preferences.
        this.loadingDrawable = new CircularProgressDrawable(context);
        loadingDrawable.setStrokeWidth(5f);
        loadingDrawable.setCenterRadius(10f);
        loadingDrawable.start();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewCountHolder createHolder(ViewGroup view, int viewType) {
        View viewLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.lsv_item_grid_wallpaper, view, false);
        return new ViewCountHolder(viewLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewCountHolder) holder, position);
    }

    public void bindItem(ViewCountHolder holder, int position) {
        currentItem = items.get(position);

        // The title is hidden again on every bind, so no recycled holder ever shows it.
        holder.titleText.setVisibility(View.GONE);
        // The view count must hold a number; null or non-numeric text makes Long.parseLong throw
        // during binding.
        holder.countText.setText(ImageUtils.formatCount(Long.parseLong(currentItem.getViewCount())));
        // The image path has only its spaces replaced with %20 before it is appended to the upload
        // base address; the spinner appears until Glide finishes loading.
        Glide.with(context)
                .load("http://wallpaper-admin.example/gaming//upload/" + currentItem.getImageUrl().replace(" ", "%20"))
                .apply(new RequestOptions().centerCrop().placeholder(loadingDrawable))
                .into(holder.imageView);
    }

    @Override
    public ViewCountHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class ViewCountHolder
            extends RecyclerView.ViewHolder {
        public ImageView imageView;
        TextView titleText, countText;
        ProgressBar progressBar;
        RelativeLayout container;


        public ViewCountHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item);
            titleText = (TextView) itemView.findViewById(R.id.txt_cat);
            countText = (TextView) itemView.findViewById(R.id.tvView);


            container = (RelativeLayout) itemView.findViewById(R.id.linear);
            // The shared params give every card the height computed in the constructor.
            container.setLayoutParams(layoutParams);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);


            itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's current adapter position is read when the image is tapped, and
                    // it is passed to the listener without any range check.
                    int myPos = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(myPos);
                    }
                }
            });
        }
    }
}
