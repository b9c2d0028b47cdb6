/*
 * Feeds a RecyclerView with square image cells for the stickers of one pack. onCreateViewHolder
 * inflates a cell and fixes its image to itemSize by itemSize with even padding. onBindViewHolder
 * shows the placeholder resource, then points the image at the asset URI built from the pack
 * identifier and the sticker's file name. The item count is the pack's sticker count, capped by
 * maxItems only when maxItems is above zero.
 */
package com.cynozo.srickers.wastickerapps;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;

public class StickerPackAdapter extends RecyclerView.Adapter {
    private final int            itemSize;
    private       int            padding;
    private       int            maxItems;
    private final LayoutInflater inflater;
    private final int            placeholderRes;
    private       StickerPack    pack;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindStickerHolder((StickerViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    public StickerPackAdapter(LayoutInflater inflater, int placeholderRes, int itemSize, int padding, StickerPack pack) {
        this.itemSize = itemSize;
        this.padding = padding;
        // Zero means no cap, because getItemCount only trims when maxItems is positive.
        this.maxItems = 0;
        this.inflater = inflater;
        this.placeholderRes = placeholderRes;
        this.pack = pack;
    }

    public StickerViewHolder createStickerHolder(ViewGroup parent, int viewType) {
        View            view = this.inflater.inflate(R.layout.sticker_image, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);
        ViewGroup.LayoutParams layoutParams = holder.preview.getLayoutParams();

        // Both sides use itemSize, so each cell is square, and the padding is applied on all four
        // edges inside that square.
        layoutParams.height = itemSize;
        layoutParams.width = itemSize;
        holder.preview.setLayoutParams(layoutParams);
        holder.preview.setPadding(padding, padding, padding, padding);
        return holder;
    }

    public void bindStickerHolder(StickerViewHolder holder, int position) {
        // Resets the cell to the placeholder before the new URI is assigned, since a reused cell
        // would otherwise start from the image it last bound.
        holder.preview.setImageResource(placeholderRes);

        // position indexes the pack's sticker list directly, so it must stay below getItemCount.
        Uri stickerImageUri = StickerPackLoader.getStickerAssetUri(pack.identifier,
                pack.getStickers().get(position).imageFileName);

        holder.preview.setImageURI(stickerImageUri);
    }

    @Override
    public int getItemCount() {
        // With 30 stickers and maxItems 0 the count is 30; with maxItems 9 it is min(30, 9) = 9.
        int originalStickerCount = pack.getStickers().size();
        if (maxItems > 0) {
            // Don't show more than maxItems
            return Math.min(originalStickerCount, maxItems);
        }
        return originalStickerCount;
    }
}
