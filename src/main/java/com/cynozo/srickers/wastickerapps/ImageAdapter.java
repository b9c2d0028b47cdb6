/*
 * Feeds a RecyclerView with image files given as path strings. Each row is inflated from
 * downloadimage_adapter, and its image is loaded by Glide through a FileProvider content Uri.
 * Every row has three action buttons that share one click listener. Each button's tag holds the
 * row position, so the listener can tell which item was acted on.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cynozo.goodnight.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Backing list, held by reference and not copied, so any change to it needs a matching notify
     * call for the view to update.
     */
    ArrayList<String> paths;
    View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ImageViewHolder.
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }
    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloadimage_adapter, parent, false);
        return new ImageViewHolder(itemView);
    }


    public ImageAdapter(Context context, ArrayList<String> paths, View.OnClickListener clickListener) {
        this.context = context;
        this.paths = paths;
        this.clickListener = clickListener;
    }

    public void bindImageViewHolder(ImageViewHolder holder, int position) {

        // The authority must match a FileProvider declared for the app, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", new File(paths.get(position)));
        Glide.with(context).load(imageUri).into(holder.image);
        holder.deleteButton.setOnClickListener(clickListener);
        // The listener reads this tag to find the path, so items shifted without rebinding would
        // report stale indexes.
        holder.deleteButton.setTag(position);

        holder.shareButton.setOnClickListener(clickListener);
        holder.shareButton.setTag(position);

        holder.whatsappButton.setOnClickListener(clickListener);
        holder.whatsappButton.setTag(position);
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView deleteButton;
        ImageView shareButton;
        ImageView whatsappButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imagesdownload);
            deleteButton = (ImageView) itemView.findViewById(R.id.dowload_delete);
            shareButton = (ImageView) itemView.findViewById(R.id.download_share);
            whatsappButton = (ImageView) itemView.findViewById(R.id.whatsapp_download);

        }
    }
}
