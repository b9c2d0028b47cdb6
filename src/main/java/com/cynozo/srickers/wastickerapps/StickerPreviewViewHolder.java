/*
 * Caches the sticker_preview ImageView of one RecyclerView item, so binding code can set its image
 * without a fresh lookup.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cynozo.goodnight.R;

public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

    public ImageView previewImage;

    public StickerPreviewViewHolder(View itemView) {
        super(itemView);

        previewImage = itemView.findViewById(R.id.sticker_preview);

    }

}
