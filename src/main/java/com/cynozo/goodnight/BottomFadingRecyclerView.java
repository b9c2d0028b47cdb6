/*
 * RecyclerView that turns off fading at the top while keeping the inherited bottom fading edge;
 * the three constructors only forward to the superclass.
 */
package com.cynozo.goodnight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BottomFadingRecyclerView extends RecyclerView {

    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Zero strength means no top fade is ever drawn.
        return 0.0f;
    }
}
