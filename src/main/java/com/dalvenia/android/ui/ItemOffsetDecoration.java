/*
 * Gives RecyclerView items even horizontal spacing: each item gets half the offset on its left and
 * right, so neighbours are a full offset apart, and the list's padding of 1.5 times the offset
 * makes the outer gaps twice the offset, e.g. offset 16 gives 8 per side, 16 between items, 24
 * padding and 32 at the ends.
 */
package com.dalvenia.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Itemlar arasi bosluk birakma isi */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;
    private int padding;
    private int halfMItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
        // Integer division, so an odd offset loses a pixel: 15 gives 7.
        halfMItemOffset = itemOffset / 2;
    }

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(halfMItemOffset, 0, halfMItemOffset, 0);
        parent.setPadding((int) (mItemOffset * 1.5), 0, (int) (mItemOffset * 1.5), 0);
        // Lets items scroll into the padding instead of being cut off at its edge.
        parent.setClipToPadding(false);
    }
}
