/*
 * Holds the single image view of a sticker cell, looked up once by id so that binding does not
 * search the layout again.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynozo.goodnight.R;

public class StickerViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView preview;

    StickerViewHolder(View itemView) {
        super(itemView);
        this.preview = itemView.findViewById(R.id.sticker_preview);
    }
}
