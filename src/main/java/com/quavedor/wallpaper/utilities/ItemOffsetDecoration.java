package com.quavedor.wallpaper.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space, read from a dimension resource, around every item of a list.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int offset;

    public ItemOffsetDecoration(Context context, @DimenRes int dimenRes) {
        // Read once, so a configuration change needs a new decoration.
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side gets the offset, so two neighbours sit 2 × offset apart while the list edges
        // get one offset.
        outRect.set(offset, offset, offset, offset);
    }
}
