/*
 * Lists the app's image folders as cells in a RecyclerView and tracks which one is selected. Each
 * cell shows the folder's first image and its folder name. The constructor copies and sorts the
 * folder keys from the shared MyApplication instance and picks an initial folder: a fixed key when
 * the activity was opened from a camera notification, otherwise the first key. Tapping a cell
 * stores that folder in the application, tells the listener, moves the highlight and rebinds every
 * cell. The context must be an ImageSelectionActivity, because it is cast to one.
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
import com.cynozo.goodnight.ImageSelectionActivity;
import com.cynozo.goodnight.R;
import com.cynozo.view.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderAdapter extends RecyclerView.Adapter {
    /**
     * Index into keys of the highlighted cell; it starts at 0 to match the first-key default
     * chosen in the constructor.
     */
    int selectedPosition = 0;
    RequestManager imageLoader;
    private MyApplication app;
    private LayoutInflater inflater;
    /**
     * Copy of the folder map's key set, sorted once in the constructor so positions stay stable;
     * folders added to the map later do not appear.
     */
    private ArrayList<String> keys;
    private ItemClickListener<Object> listener;
    private ImageSelectionActivity activity;

    public FolderAdapter(Context context) {
        imageLoader = Glide.with(context);
        app = MyApplication.getInstance();
        keys = new ArrayList<>(app.getFolderMap().keySet());
        activity = ((ImageSelectionActivity) context);
        // Case-insensitive order, so "apple" sorts before "Banana" even though plain compareTo
        // puts uppercase letters first.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareIgnoreCase(lhs, rhs);
            }

            public int compareIgnoreCase(String str1, String str2) {
                return str1.compareToIgnoreCase(str2);
            }
        });
        // On the notification path the fixed key is selected, its index is found and the album
        // list is scrolled to it. Otherwise the first sorted key is selected, which needs the
        // folder map to hold at least one entry.
        if (activity.fromCameraNotification) {
            app.setSelectedFolder("-1739773001");
            selectedPosition = findSelectedIndex();
            activity.scrollAlbumTo(selectedPosition);
        } else
            app.setSelectedFolder(keys.get(0));
        inflater = LayoutInflater.from(context);

    }

    /**
     * Linear search for the fixed key; it returns 0 when the key is absent, so the highlight falls
     * back to the first cell.
     */
    public int findSelectedIndex() {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals("-1739773001"))
                return i;
        }
        return 0;
    }

    /**
     * The listener is told of a tap on a folder, after that folder has been selected.
     */
    public void setOnItemClickListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PreviewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public String getKeyAt(int pos) {
        return keys.get(pos);
    }

    public void bindItem(PreviewHolder holder, int position) {
        final String key = getKeyAt(position);
        // The folder's first image supplies both the cover and the name, so every folder must hold
        // at least one image.
        final ImageEntry entry = app.getImagesInFolder(key).get(0);
        holder.textView.setSelected(true);
        holder.textView.setText(entry.folderName);
        imageLoader.load(entry.imagePath).into(holder.imageView);
        // Background resource 0 clears the highlight, which matters because a recycled holder may
        // still carry it from an earlier position.
        if (selectedPosition == position)
            holder.imageView.setBackgroundResource(R.drawable.selectimages_box);
        else holder.imageView.setBackgroundResource(0);
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is stored before the listener runs, so the listener sees the new
                // selection.
                app.setSelectedFolder(key);
                if (listener != null)
                    listener.onItemClick(v, entry);
                selectedPosition = position;
                // Rebinding all cells both draws the highlight on the tapped cell and clears it
                // from the previously selected one.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Each cell is a quarter of the list's width.
     */
    public PreviewHolder createHolder(ViewGroup parent, int viewType) {
        // Integer division drops the remainder: a 1083-pixel-wide parent gives 270-pixel cells.
        int size = parent.getWidth() / 4;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_gr, parent, false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = size;
        v.setLayoutParams(layoutParams);
        return new PreviewHolder(v);
    }

    /**
     * One folder cell: the cover image, the folder name and the view that takes the tap.
     */
    public class PreviewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textView;
        ImageView imageView;
        private View clickableView;

        public PreviewHolder(View root) {
            super(root);
            rootView = root;
            imageView = (ImageView) rootView.findViewById(R.id.imageView1);
            textView = (TextView) rootView.findViewById(R.id.textView1);
            clickableView = rootView.findViewById(R.id.clickableView);
        }
    }
}
