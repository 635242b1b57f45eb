/*
 * Lists meme category names as plain text rows and reports the tapped name in one of two ways. If
 * an OnCategoryClickListener was supplied, the name goes to it; if not, it goes straight to the
 * hosting MemesActivity's filterByCategory. onCreateViewHolder delegates to createHolder and
 * onBindViewHolder to bindCategory, so every holder this adapter binds is a MemeCategoryHolder.
 */
package com.quavedor.wallpaper.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.activities.MemesActivity;

import java.util.List;

public class MemeCategoryAdapter
        extends RecyclerView.Adapter {

    private Context context;
    private List<String> names;
    /**
     * Null selects the fallback that calls MemesActivity directly on click.
     */
    private OnCategoryClickListener listener = null;

    /**
     * With no listener, a click casts context to MemesActivity, so this constructor needs that
     * activity as its context or a tap throws ClassCastException.
     */
    public MemeCategoryAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    public MemeCategoryAdapter(Context context, List<String> names, OnCategoryClickListener listener) {
        this.context = context;
        this.names = names;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public MemeCategoryHolder createHolder(ViewGroup view, int viewType) {
        View viewLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.item_meme_category, view, false);
        return new MemeCategoryHolder(viewLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns a MemeCategoryHolder.
        bindCategory((MemeCategoryHolder) holder, position);
    }

    public void bindCategory(MemeCategoryHolder holder, final int position) {
        holder.nameText.setText(names.get(position));
        // The listener is attached to the name TextView, not to itemView, and it uses the position
        // captured when this row was bound.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    ((MemesActivity) context).filterByCategory(names.get(position));
                } else {
                    listener.onCategoryClick(names.get(position));
                }
            }
        });
    }

    @Override
    public MemeCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(String category);
    }


    public static class MemeCategoryHolder
            extends RecyclerView.ViewHolder {
        protected TextView nameText;

        public MemeCategoryHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_category);
        }
    }
}
