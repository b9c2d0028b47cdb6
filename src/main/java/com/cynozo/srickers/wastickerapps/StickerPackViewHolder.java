/*
 * Looks up the views of one pack row once, so StickerPackListAdapter2 can fill them on every bind
 * without searching the layout again.
 */
package com.cynozo.srickers.wastickerapps;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynozo.goodnight.R;

/**
 * Views of one sticker_packs_list_item row.
 */
public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView publisherView;
    public TextView fileSizeView;
    public ImageView addButton;
    /**
     * Emptied and refilled with preview images on each bind; its measured width decides how many
     * previews fit.
     */
    public LinearLayout previewContainer;
    public LinearLayout addLayout;

    /**
     * Silences lint's view-cast check; a type mismatch still throws ClassCastException when the
     * holder is created.
     */
    @SuppressLint("WrongViewCast")
    public StickerPackViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.sticker_pack_title);
        publisherView = (TextView) itemView.findViewById(R.id.sticker_pack_publisher);
        fileSizeView = (TextView) itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = (ImageView) itemView.findViewById(R.id.add_button_on_list);
        previewContainer = (LinearLayout) itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        addLayout = (LinearLayout) itemView.findViewById(R.id.layout_add);
    }

}
