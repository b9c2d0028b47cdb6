/*
 * Binds a list of sticker image groups to rows that show a title, a sticker count, up to five
 * preview thumbnails and an add button. At construction it reads a JSON array of saved store
 * records from the "PACK" preferences. Each bind starts a background task that finds the saved
 * record with the row's name, asks StickerWhitelistChecker whether its identifier is added, and
 * swaps the button icon when the task finishes. Row and button clicks go to one listener supplied
 * by the caller, which tells rows apart by the position stored as the view tag.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.ListImages;
import com.cynozo.srickers.model.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackListAdapter extends RecyclerView.Adapter<PackListAdapter.PackViewHolder> {
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    View.OnClickListener clickListener;
    List<ListImages> images;
    /**
     * A single spinning drawable serves as the placeholder for every preview thumbnail in every
     * row, and it is started again on each bind.
     */
    CircularProgressDrawable previewLoader;
    int addedCount = 0;
    StickerPreviewAdapter previewAdapter;

    /**
     * Replaced in the constructor by loadStores, so this is null when nothing has been saved; the
     * lookup task checks for that.
     */
    public List<Store> stores = new ArrayList<>();

    public PackListAdapter(Context context, List<ListImages> stickerPackList, View.OnClickListener onAddButtonClickListener) {
        this.context = context;
        this.images = stickerPackList;


        // The reader and the editor both point at the same "PACK" file that loadStores reads.
        this.prefs = context.getSharedPreferences("PACK", Context.MODE_PRIVATE);
        this.prefsEditor = context.getSharedPreferences("PACK", Context.MODE_PRIVATE).edit();

        // Must run after prefs is assigned, because loadStores reads from it.
        stores = loadStores();

        this.clickListener = onAddButtonClickListener;

        previewLoader = new CircularProgressDrawable(context);
        previewLoader.setStrokeWidth(5.0f);
        previewLoader.setCenterRadius(55.0f);
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
        return new PackViewHolder(this, inflatedView);
    }


    @Override
    public void onBindViewHolder(final PackViewHolder holder, int position) {

        previewLoader.start();

        // The whitelist check queries other apps' content providers, so it runs off the main
        // thread; the icon is set only when the task posts its result.
        new PackLookupTask(this, holder).execute(images.get(position).name);


        previewAdapter = new StickerPreviewAdapter(context, images.get(position).imagePaths, images.get(position).name, "null");

        final TextView title = holder.titleView;
        final TextView publisher = holder.publisherView;
        title.setText("" + images.get(position).name);
        publisher.setText(images.get(position).imagePaths.size() + "  Stickers");

        // A recycled row still holds the previous pack's thumbnails, so it is emptied before new
        // ones are added.
        holder.previewRow.removeAllViews();
        final int imageCount = images.get(position).imagePaths.size();
        // At most five thumbnails are shown; a pack with three images shows three.
        final int previewCount = Math.min(5, imageCount);
        for (int i = 0; i < previewCount; i++) {
            SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.previewRow, false);

            Glide.with(context).load(images.get(position).imagePaths.get(i))
                    .apply(new RequestOptions().placeholder(previewLoader)).into(imageView);

            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Spare width is the row's measured width minus room for five fixed-size thumbnails,
            // shared over the four gaps between them. Example: a 1000 px row with 150 px images
            // leaves 250 px, so gap is 62 px, and with zero margins each image but the last gets
            // 62 px of extra right margin. If the row has not been measured yet its width is 0,
            // the result is negative, and no margin is added.
            final int spareWidth = holder.previewRow.getMeasuredWidth() - holder.previewRow.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size) * 5;
            final int gap = spareWidth / 4;
            int widthBetweenEachImage = gap - layoutParams.leftMargin - layoutParams.rightMargin;
            if (i != previewCount - 1 && widthBetweenEachImage > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + widthBetweenEachImage, layoutParams.bottomMargin);
                imageView.setLayoutParams(layoutParams);
            }
            holder.previewRow.addView(imageView);
        }

        holder.rowContainer.setOnClickListener(clickListener);
        // The position tag lets the shared listener tell which pack was tapped; the add button
        // gets the same tag.
        holder.rowContainer.setTag(position);

        holder.addButton.setOnClickListener(clickListener);
        holder.addButton.setTag(position);
    }


    @Override
    public int getItemCount() {
        return images.size();

    }

    /**
     * Returns null, not an empty list, when no "SList" entry exists. Otherwise it returns a
     * mutable list that Gson decodes from the stored JSON array.
     */
    public final ArrayList<Store> loadStores() {

        ArrayList<Store> saved = null;
        String json = this.prefs.getString("SList", null);
        if (json != null) {
            saved = new ArrayList(Arrays.asList(new Gson().fromJson(json, Store[].class)));
        }
        return saved;
    }


    /**
     * Resolves a pack name to a saved record's identifier and reports whether that identifier is
     * whitelisted.
     */
    final class PackLookupTask extends AsyncTask<String, Void, Boolean> {
        PackViewHolder holder;
        final PackListAdapter owner;

        PackLookupTask(PackListAdapter adapter, PackViewHolder holder) {
            this.owner = adapter;
            this.holder = holder;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            return checkStoreAdded(params);
        }

        /**
         * Compares the name with each saved record in order and checks only the first match. No
         * saved records or no match yields false, and any exception inside the checker also ends
         * as false.
         */
        protected final Boolean checkStoreAdded(String... params) {

            if (owner.stores != null) {
                for (int i = 0; i < owner.stores.size(); i++) {
                    if (owner.stores.get(i).name.equals(params[0])) {
                        return Boolean.valueOf(StickerWhitelistChecker.isWhitelisted(owner.context, owner.stores.get(i).identifier));
                    }
                }
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            updateIcon(result);
        }

        /**
         * Both branches set an image, so the icon shows this task's result rather than whatever
         * the recycled view showed before.
         */
        protected final void updateIcon(Boolean result) {
            if (result) {
                holder.addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            } else {
                holder.addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            }
        }
    }

    /**
     * Looks up the row's child views by id once per inflated row, so binding does not search the
     * view tree again.
     */
    final class PackViewHolder extends RecyclerView.ViewHolder {
        final PackListAdapter owner;
        private final TextView titleView;
        final TextView publisherView;
        private final ConstraintLayout rowContainer;
        private final LinearLayout previewRow;
        private final ImageView addButton;

        public PackViewHolder(PackListAdapter owner, View itemView) {
            super(itemView);
            this.owner = owner;
            this.addButton = (ImageView) itemView.findViewById(R.id.add_button_on_list);
            this.previewRow = (LinearLayout) itemView.findViewById(R.id.sticker_packs_list_item_image_list);
            this.titleView = (TextView) itemView.findViewById(R.id.sticker_pack_title);
            this.publisherView = (TextView) itemView.findViewById(R.id.sticker_pack_publisher);
            this.rowContainer = (ConstraintLayout) itemView.findViewById(R.id.sticker_store_row_container);
        }
    }
}
