/*
 * Shows the stickers of one pack as square cells in a RecyclerView. Each cell's preview is set to
 * imageSize on both sides, with equal padding on all four edges. It is then bound to the sticker's
 * asset URI, which is built from the pack identifier and the sticker's image file name.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;

public class StickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private final int imageSize;
    private final int errorResId;
    private int padding;

    StickerGridAdapter(LayoutInflater layoutInflater, int imageSize, int padding, StickerPack stickerPack) {
        this.imageSize = imageSize;
        this.padding = padding;
        this.layoutInflater = layoutInflater;
        errorResId = R.drawable.sticker_error;
        this.stickerPack = stickerPack;
    }

    private StickerPack stickerPack;

    /**
     * Optional cap on the number of cells; a value of 0 or less means no cap.
     */
    private int maxItems = 0;

    @Override
    public int getItemCount() {
        int count = stickerPack.stickers.size();
        // For example, 30 stickers with maxItems 12 show 12 cells, and with maxItems 0 all 30
        // show.
        return maxItems > 0 ? Math.min(count, maxItems) : count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.sticker_image, parent, false);
        StickerImageViewHolder viewHolder = new StickerImageViewHolder(itemView);
        ViewGroup.LayoutParams layoutParams = viewHolder.preview.getLayoutParams();
        layoutParams.height = imageSize;
        layoutParams.width = imageSize;
        viewHolder.preview.setLayoutParams(layoutParams);
        // Padding is applied inside the fixed size, so the visible sticker is imageSize minus
        // twice the padding on each side.
        viewHolder.preview.setPadding(padding, padding, padding, padding);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerImageViewHolder h = (StickerImageViewHolder) holder;
        // The error drawable is set first, then the view is given the URI of this position's
        // sticker asset from the pack loader.
        h.preview.setImageResource(errorResId);
        h.preview.setImageURI(StickerPackLoader.getStickerAssetUri(this.stickerPack.identifier, this.stickerPack.stickers.get(position).imageFileName));
    }
}
