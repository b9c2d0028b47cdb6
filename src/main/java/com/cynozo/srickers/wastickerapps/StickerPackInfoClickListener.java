/*
 * Holds one pack id from construction and, on every click, passes it together with the clicked
 * view to the activity's onInfoClick, so each listener serves exactly one pack.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.View;

public final class StickerPackInfoClickListener implements View.OnClickListener {
    private final StickerPackInfoActivity activity;

    private final String packId;

    @Override
    public final void onClick(View view) {
        this.activity.onInfoClick(this.packId, view);
    }

    public StickerPackInfoClickListener(StickerPackInfoActivity activity,
                                        String packId) {
        this.activity = activity;
        this.packId = packId;
    }
}
