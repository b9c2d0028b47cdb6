/*
 * Shows the selection held by the shared MyApplication instance: the count and every item are read
 * from app.getSelectedImages() on each call, so this adapter keeps no copy of its own. Thumbnails
 * load through Glide bound to the given context. Removing an item changes the shared list,
 * redraws, then tells the listener which entry went.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cynozo.goodnight.R;
import com.cynozo.view.MyApplication;

/**
 * The images selected for the new pack, in order. While the panel is expanded each one shows a
 * remove button that takes it out of the selection.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedHolder> {
    private final MyApplication app;
    private final RequestManager imageLoader;
    private ItemClickListener<Object> listener;
    /**
     * Read only at bind time; after changing it, rows must be rebound to show or hide their remove
     * buttons.
     */
    public boolean expanded = false;

    public SelectedImagesAdapter(Context context) {
        this.app = MyApplication.getInstance();
        this.imageLoader = Glide.with(context);
    }

    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectedHolder holder, int position) {
        final ImageEntry entry = app.getSelectedImages().get(position);
        imageLoader.load(entry.imagePath).into(holder.imageView);
        holder.removeView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at click time rather than from the bind because earlier
                // removals shift the items; NO_POSITION means the row is leaving the list, and the
                // click is dropped.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) return;
                app.removeAt(index);
                // Every row is redrawn because the positions after the removed one all shift by
                // one.
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener receives the removed entry as the item.
                    listener.onItemClick(v, entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return app.getSelectedImages().size();
    }

    static class SelectedHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView removeView;

        SelectedHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivThumb);
            removeView = (ImageView) itemView.findViewById(R.id.ivRemove);
        }
    }
}
