/*
 * Shows the first stickers of one pack as tappable thumbnails, at most five even when the list is
 * longer. Tapping any thumbnail opens CustomDetailsPage_B, passing the full path list, the pack
 * name and the pack id as intent extras. The path list is kept by reference as given, so later
 * changes to it show up here.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cynozo.goodnight.R;

import java.util.ArrayList;

public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewAdapter.PreviewViewHolder> {
    Context context;
    ArrayList<String> stickerPaths;
    int selectedIndex = 0;
    int previewLimit = 4;
    String packId;
    String packName;

    public StickerPreviewAdapter(Context context, ArrayList<String> stickerPaths, String name, String id) {
        this.context = context;
        this.stickerPaths = stickerPaths;
        this.packName = name;
        // The pack list adapter passes the text "null" here when a pack has no identifier.
        this.packId = id;
    }

    @Override
    public StickerPreviewAdapter.PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_list_item_image, parent, false);
        return new StickerPreviewAdapter.PreviewViewHolder(inflatedView);
    }


    final class PreviewViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sticker_pack_list_item_image);
        }
    }

    @Override
    public void onBindViewHolder(final StickerPreviewAdapter.PreviewViewHolder holder, int position) {

        // The position is always below five, because getItemCount caps the number of items.
        Glide.with(context).load(stickerPaths.get(position)).into(holder.imageView);
        holder.imageView.setOnClickListener(new PreviewClickListener());
    }

    @Override
    public int getItemCount() {
        // Caps the item count: 12 paths give 5 items, and 3 paths give 3.
        return (stickerPaths.size() <= 5) ? stickerPaths.size() : 5;
    }



    final class PreviewClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {

            // Sends the whole path list, not only the five shown, under the keys "list", "name"
            // and "id".
            context.startActivity(new Intent(context, CustomDetailsPage_B.class).putStringArrayListExtra("list", stickerPaths).putExtra("name", packName).putExtra("id", packId));
        }
    }
}
