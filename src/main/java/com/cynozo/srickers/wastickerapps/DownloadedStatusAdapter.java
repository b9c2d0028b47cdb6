/*
 * Binds a list of saved media files to RecyclerView cells. Each file is loaded with Glide through
 * a FileProvider content URI, a play icon marks .mp4 files, and tapping a cell opens
 * DownloadStatusList with the whole list and the tapped index.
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

public class DownloadedStatusAdapter extends RecyclerView.Adapter<DownloadedStatusAdapter.DownloadedStatusViewHolder> {

    ArrayList<File> files;
    /**
     * Scratch value rewritten on every bind; it holds the path of the most recently bound file.
     */
    String lastPath;
    Context context;

    public DownloadedStatusAdapter(Context context, ArrayList<File> files) {

        this.context = context;
        this.files = files;
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public DownloadedStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_status_adapter, parent, false);
        return new DownloadedStatusViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final DownloadedStatusViewHolder holder, final int position) {

        // getUriForFile throws IllegalArgumentException if the file does not lie under a path
        // configured for this authority.
        Uri contentUri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", files.get(position));

        Glide
                .with(context)
                .load(contentUri)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.image);

        lastPath = files.get(position).getAbsolutePath();
        // Compares the text from the last dot to the end, case-sensitively: a.mp4 shows the play
        // icon, while a.MP4 and a.jpg hide it. The path must contain a dot, because lastIndexOf
        // returns -1 and substring(-1) throws.
        if (lastPath.substring(lastPath.lastIndexOf(".")).equals(".mp4")) {
            holder.playIcon.setVisibility(View.VISIBLE);

        } else {
            holder.playIcon.setVisibility(View.GONE);

        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DownloadStatusList.class);
                // ArrayList and File are both Serializable, so the whole list travels as one extra
                // beside the tapped index.
                i.putExtra("listttt", files);
                i.putExtra("current_position", position);
                context.startActivity(i);
            }
        });

        holder.image.requestLayout();

    }

    /**
     * Each cast throws ClassCastException when the holder is created if the layout's view has a
     * different type.
     */
    class DownloadedStatusViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        ImageView doneIcon, playIcon;
        ImageView downloadIcon;

        public DownloadedStatusViewHolder(View itemView) {
            super(itemView);

            image = (SimpleDraweeView) itemView.findViewById(R.id.iview);
            doneIcon = (ImageView) itemView.findViewById(R.id.btndone);
            playIcon = (ImageView) itemView.findViewById(R.id.btnPlay);
            downloadIcon = (ImageView) itemView.findViewById(R.id.btndownlaod);


        }
    }
}
