/*
 * Click listener tied to one pack identifier: a tap passes that identifier and the tapped view to
 * the activity's onSecondaryActionClicked, so one method serves every pack's secondary button.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.View;

public final class PackInfoSecondaryListener implements View.OnClickListener {
    private final StickerPackInfoActivity activity;
    private final String identifier;

    public PackInfoSecondaryListener(StickerPackInfoActivity activity, String identifier) {
        this.activity = activity;
        this.identifier = identifier;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onSecondaryActionClicked(this.identifier, v);
    }
}
