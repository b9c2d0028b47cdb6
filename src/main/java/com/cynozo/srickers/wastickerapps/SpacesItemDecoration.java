/*
 * Gives every item the same space on all four sides, so two neighbouring items end up 2 × space
 * apart: a space of 8 gives 16 between items and 8 at the edges.
 */
package com.cynozo.srickers.wastickerapps;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts space pixels around every item of a list or grid. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }
}
