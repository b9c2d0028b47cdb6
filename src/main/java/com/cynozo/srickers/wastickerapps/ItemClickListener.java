package com.cynozo.srickers.wastickerapps;

import android.view.View;

/** Tells a screen that an item of one of its lists was tapped. */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
