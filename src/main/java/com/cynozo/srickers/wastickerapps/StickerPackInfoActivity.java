package com.cynozo.srickers.wastickerapps;

import android.view.View;

/**
 * The pack actions PackInfoActionListener, PackInfoSecondaryListener and StickerPackInfoClickListener
 * forward to: add the pack to WhatsApp, open WhatsApp, show the app's info. The pack name comes with
 * the intent as "sticker_pack_name".
 */
public class StickerPackInfoActivity extends StickerPackAdderActivity {

    public void onActionClicked(String identifier, View view) {
        addStickerPack(identifier, getIntent().getStringExtra("sticker_pack_name"));
    }

    public void onSecondaryActionClicked(String identifier, View view) {
        openMainScreen(this);
    }

    public void onInfoClick(String identifier, View view) {
        AdGate.showInfo(this);
    }
}
