/*
 * Click listener tied to one pack identifier: a tap passes that identifier and the tapped view to
 * the activity's onActionClicked, so one activity method serves many buttons.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.View;

public final class PackInfoActionListener implements View.OnClickListener {
    private final StickerPackInfoActivity activity;
    private final String identifier;

    public PackInfoActionListener(StickerPackInfoActivity activity, String identifier) {
        this.activity = activity;
        this.identifier = identifier;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onActionClicked(this.identifier, v);
    }
}
