package com.cynozo.srickers.wastickerapps;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynozo.goodnight.R;

/**
 * Holds the views of one pack row. A view whose type differs from its field's type throws
 * ClassCastException when the holder is created.
 */
public class PackViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout layoutRow;
    public ImageView previewImage;
    public AppCompatTextView titleView;
    public AppCompatTextView countView;
    public PackViewHolder(View itemView) {
        super(itemView);
        layoutRow = itemView.findViewById(R.id.layout_row);
        previewImage = itemView.findViewById(R.id.item_view);
        titleView=itemView.findViewById(R.id.item_pack_title);
        countView=itemView.findViewById(R.id.item_pack_athor);

    }

}
