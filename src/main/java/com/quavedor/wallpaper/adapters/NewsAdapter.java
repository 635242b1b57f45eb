/*
 * Shows a list of News items, one item_news row each, with image, title and a formatted view and
 * clap count. The list and context are kept as given; a click on a row reads the News at the
 * holder's current adapter position and starts NewsDetailsActivity with it as the "news" extra.
 */
package com.quavedor.wallpaper.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.NewsDetailsActivity;
import com.quavedor.wallpaper.model.News;

import java.util.List;

/**
 * News rows; a tap opens the details screen with the parcelled item, so no second request is
 * needed there.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    private List<News> newsList;
    private Context context;

    public NewsAdapter(List<News> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new NewsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        News news = newsList.get(position);

        // The image name has its spaces encoded as %20 and is appended to the news upload path;
        // Glide center-crops it into the row.
        Glide.with(context)
                .load("http://api.example/gaming//upload/news/" + news.getImage().replace(" ", "%20"))
                .apply(new RequestOptions().centerCrop())
                .into(holder.imageView);
        holder.titleText.setText(news.getTitle());
        // R.string.news_counts receives the view count first and the clap count second, so the
        // format string's arguments must keep that order.
        holder.countsText.setText(context.getString(R.string.news_counts, news.getViewCount(), news.getClapCount()));
    }

    public class NewsHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleText, countsText;

        public NewsHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.news_image);
            titleText = (TextView) itemView.findViewById(R.id.news_title);
            countsText = (TextView) itemView.findViewById(R.id.news_counts);

            // Set once per holder, not per bind, so it reads getAdapterPosition at click time to
            // find the News the row shows after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("news", newsList.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
        }
    }
}
