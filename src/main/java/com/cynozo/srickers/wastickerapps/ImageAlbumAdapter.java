/*
 * Keeps no list of its own: each count, bind and tap reads the selected folder's images and the
 * shared selection from the MyApplication singleton. A tap updates that selection, refreshes every
 * cell so the numbers stay in order, then tells the listener. A change made elsewhere shows only
 * after notifyDataSetChanged.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cynozo.goodnight.R;
import com.cynozo.view.MyApplication;

import java.util.ArrayList;

/**
 * The image grid of the folder selected in MyApplication. A tap puts the image into the selection,
 * or takes it out when it is already there; selected images show their place in the selection.
 */
public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.AlbumHolder> {
    private final MyApplication app;
    private final RequestManager imageLoader;
    private ItemClickListener<Object> listener;

    public ImageAlbumAdapter(Context context) {
        this.app = MyApplication.getInstance();
        this.imageLoader = Glide.with(context);
    }

    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * Fetched on every call, so a folder change shows only after the adapter is notified.
     */
    private ArrayList<ImageEntry> images() {
        return app.getImagesInFolder(app.getSelectedFolder());
    }

    /**
     * Matches by path, not by object identity, so another ImageEntry for the same file counts as
     * selected; -1 means it is not in the selection.
     */
    private int selectedIndexOf(ImageEntry entry) {
        ArrayList<ImageEntry> selected = app.getSelectedImages();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).path.equals(entry.path)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        // The position must be valid for the current folder's list; a folder change without a
        // notify can leave it out of range.
        final ImageEntry entry = images().get(position);
        imageLoader.load(entry.imagePath).into(holder.imageView);
        int index = selectedIndexOf(entry);
        if (index >= 0) {
            holder.selectedText.setVisibility(View.VISIBLE);
            // Shown one-based: the first selected image shows "1".
            holder.selectedText.setText(String.valueOf(index + 1));
        } else {
            holder.selectedText.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at tap time, because the selection may have changed since this
                // cell was bound.
                int index = selectedIndexOf(entry);
                if (index >= 0) {
                    // Removing shifts the later selections down one place, e.g. removing number 2
                    // of 3 makes the old 3 show 2, so every cell needs a rebind.
                    app.removeAt(index);
                } else {
                    app.addSelectedImage(entry);
                }
                notifyDataSetChanged();
                // Called after the selection has changed, so the listener sees the new state.
                if (listener != null) {
                    listener.onItemClick(v, entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images().size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView selectedText;

        AlbumHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivThumb);
            selectedText = (TextView) itemView.findViewById(R.id.tvSelectedNumber);
        }
    }
}
