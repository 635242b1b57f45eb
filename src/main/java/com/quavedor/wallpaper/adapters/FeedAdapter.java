/*
 * Binds a mixed list of memes and ad rows to a RecyclerView. Each position's Track decides its
 * view type and stable id; ad rows reuse CategoryAdapter's ad holder and load an ad on every bind,
 * while meme rows show title, image, tag and an optional view count. A tap on the tag passes the
 * tag string to the listener given at construction.
 */
package com.quavedor.wallpaper.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.listeners.CategoryClickListener;
import com.quavedor.wallpaper.model.Track;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

/**
 * Feed of memes with ad rows. The list is the caller's own: it filters it in place and then calls
 * notifyDataSetChanged, so this adapter never copies it.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of ad rows, with meme rows using 2; onBindViewHolder picks its branch by holder
     * class, so the holder created for each type must match.
     */
    int adViewType = 1;
    private Context context;
    private List<Track> memes;
    private CategoryClickListener listener;

    public FeedAdapter(Context context, List<Track> memes, CategoryClickListener listener) {
        this.context = context;
        this.memes = memes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return memes.size();
    }

    /**
     * Memes are identified by their numeric id; an ad row has no id, so it gets a negative value
     * from its position, which never meets a meme id.
     */
    @Override
    public long getItemId(int position) {
        Track track = memes.get(position);
        if (track.isAd()) {
            // Example: an ad at position 0 gets -1 and one at position 4 gets -5. A meme id must
            // be a decimal number, or Long.parseLong throws NumberFormatException.
            return -(position + 1);
        }
        return Long.parseLong(track.getId());
    }

    @Override
    public int getItemViewType(int position) {
        return memes.get(position).isAd() ? adViewType : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == adViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            return new CategoryAdapter.AdHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meme, parent, false);
        return new MemeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad rows have no Track content to show, so a fresh AdRequest is built on every bind,
        // including for a recycled ad view.
        if (viewHolder instanceof CategoryAdapter.AdHolder) {
            ((CategoryAdapter.AdHolder) viewHolder).adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        MemeHolder holder = (MemeHolder) viewHolder;
        final Track track = memes.get(position);

        holder.titleText.setText(track.getTitle());
        // Spaces in the image name become %20 before it joins the upload path; other characters go
        // as they are.
        Glide.with(context)
                .load("http://panel.example/gaming//upload/" + track.getImage().replace(" ", "%20"))
                .apply(new RequestOptions().centerCrop())
                .into(holder.imageView);

        holder.tagText.setText(track.getTag());
        // The listener is replaced on every bind, so a recycled holder reports the tag of the row
        // it now shows, not an earlier one.
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategorySelected(track.getTag());
            }
        });

        // The count is shown only when the server sent a number.
        try {
            // Example: "1500" is parsed and passed to ImageUtils.formatCount for the meme_views
            // text; null, empty or non-numeric text throws and hides the view. VISIBLE is set
            // again because a recycled holder may still be hidden from an earlier row.
            long views = Long.parseLong(track.getViewCount());
            holder.viewsText.setText(context.getString(R.string.meme_views, ImageUtils.formatCount(views)));
            holder.viewsText.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            holder.viewsText.setVisibility(View.GONE);
        }
    }

    public class MemeHolder extends RecyclerView.ViewHolder {
        TextView titleText, tagText, viewsText;
        ImageView imageView;

        public MemeHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.meme_title);
            imageView = (ImageView) itemView.findViewById(R.id.meme_image);
            tagText = (TextView) itemView.findViewById(R.id.meme_tag);
            viewsText = (TextView) itemView.findViewById(R.id.meme_views);
        }
    }
}
