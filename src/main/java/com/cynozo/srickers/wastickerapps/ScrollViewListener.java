/*
 * Callback that receives the ScrollViewExt whose scroll position changed.
 */
package com.cynozo.srickers.wastickerapps;

import com.cynozo.srickers.custom.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView);
}
