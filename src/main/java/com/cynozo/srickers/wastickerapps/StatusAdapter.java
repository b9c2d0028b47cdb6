/*
 * Binds status media files to RecyclerView cells and marks which ones have already been saved.
 * Each cell loads its file with Glide through a FileProvider content URI and shows a play icon for
 * .mp4 files. It shows a done icon when a file of the same name exists in the given folder, and a
 * download icon otherwise. Tapping a cell opens StatusList with the whole list and the tapped
 * index.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cynozo.goodnight.R;

import java.io.File;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    ArrayList<File> files;
    /**
     * currentPath and currentName are scratch values rewritten on each bind.
     */
    String currentPath;
    String currentName;
    /**
     * Folder searched by file name for an existing copy of each listed file.
     */
    File folder;
    Context context;
    View.OnClickListener clickListener;

    public StatusAdapter(Context context, ArrayList<File> files, File folder, View.OnClickListener clickListener) {

        this.context = context;
        this.files = files;
        this.clickListener = clickListener;
        this.folder = folder;
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_adapter, parent, false);
        return new StatusViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final StatusViewHolder holder, final int position) {

        Uri contentUri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", files.get(position));
        Glide
                .with(context)
                .load(contentUri)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.image);

        currentPath = files.get(position).getAbsolutePath();
        // Case-sensitive check of the text from the last dot, so .MP4 shows no play icon. A path
        // with no dot throws, because substring receives -1.
        if (currentPath.substring(currentPath.lastIndexOf(".")).equals(".mp4")) {
            holder.playIcon.setVisibility(View.VISIBLE);

        } else {
            holder.playIcon.setVisibility(View.GONE);

        }


        currentName = files.get(position).getName();

        // Only names are compared: for a.jpg and folder Saved, the test is whether Saved/a.jpg
        // exists, so any file there with that name counts as saved. This touches the disk on every
        // bind.
        if (new File(folder, currentName).exists()) {
            holder.doneIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.doneIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);

        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, StatusList.class);
                // The whole list rides as one Serializable extra beside the tapped index.
                i.putExtra("listttt", files);
                i.putExtra("current_position", position);
                context.startActivity(i);
            }
        });

        holder.image.requestLayout();

    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        ImageView doneIcon, playIcon;
        ImageView downloadIcon;

        public StatusViewHolder(View itemView) {
            super(itemView);

            image = (SimpleDraweeView) itemView.findViewById(R.id.iview);
            doneIcon = (ImageView) itemView.findViewById(R.id.btndone);
            playIcon = (ImageView) itemView.findViewById(R.id.btnPlay);
            downloadIcon = (ImageView) itemView.findViewById(R.id.btndownlaod);


        }
    }
}
