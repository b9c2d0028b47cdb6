/*
 * Forwards each click to the activity's addStickerPackToWhatsApp, passing the clicked view, so one
 * listener instance can serve any button there.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.View;

public final class StickerPackDetailsClickListener implements View.OnClickListener {
    private final StickerPackDetailsActivity activity;


    @Override
    public final void onClick(View view) {
        this.activity.addStickerPackToWhatsApp(view);
    }

    public StickerPackDetailsClickListener(StickerPackDetailsActivity activity) {
        this.activity = activity;
    }
}
