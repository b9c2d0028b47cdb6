/*
 * A ScrollView that reports every scroll position change to one optional ScrollViewListener,
 * passing itself so the listener can read the current position; with no listener set, it behaves
 * like a plain ScrollView.
 */
package com.cynozo.srickers.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cynozo.srickers.wastickerapps.ScrollViewListener;

public class ScrollViewExt extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollViewListener( ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
