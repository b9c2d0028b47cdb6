/*
 * Holds the sticker preview view of one grid cell, looked up once when the holder is created so
 * that binding does not search the layout again.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynozo.goodnight.R;

public class StickerImageViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView preview;

    StickerImageViewHolder(View itemView) {
        super(itemView);
        this.preview = (SimpleDraweeView) itemView.findViewById(R.id.sticker_preview);
    }
}
