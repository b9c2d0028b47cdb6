/*
 * Builds and binds the store list. It holds the caller's entries plus, placed at the front, one
 * entry for each saved store record marked downloaded, whose images are read from that store's
 * folder under the app's files directory. Saved records come from the JSON "SList" entry in the
 * "PACK" preferences. Each row shows a title, a sticker count and up to five thumbnails, and a
 * background task sets the add icon. Entries whose identifier is the text "null" are matched to a
 * saved record by name; the others are checked directly by identifier. Row and button clicks reach
 * the caller's listener with the position as tag.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.GetPngs;
import com.cynozo.srickers.model.Store;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * The caller's list is changed in place: downloaded packs are inserted into it, so the caller
     * sees them too.
     */
    ArrayList<GetPngs> packs;
    View.OnClickListener clickListener;
    /**
     * Next insertion index for downloaded packs, so they keep their order at the head of the list.
     */
    int addedCount = 0;
    StickerPreviewAdapter previewAdapter;

    /**
     * Null when no records are saved; every later use checks for null first.
     */
    public List<Store> stores = new ArrayList<>();

    public StoreListAdapter(Context context, ArrayList<GetPngs> stickerPackList, View.OnClickListener onAddButtonClickListener) {
        this.context = context;
        this.packs = stickerPackList;
        this.clickListener = onAddButtonClickListener;
        this.prefs = context.getSharedPreferences("PACK", Context.MODE_PRIVATE);
        this.prefsEditor = context.getSharedPreferences("PACK", Context.MODE_PRIVATE).edit();
        stores = loadStores();
        if (stores != null) {
            // Reversing, then inserting at increasing indexes, puts the last saved record first.
            // Example: saved A, B and C, all downloaded, become C, B and A at indexes 0, 1 and 2,
            // ahead of the caller's entries.
            Collections.reverse(stores);

            for (int i = 0; i < stores.size(); i++) {
                if (stores.get(i).downloaded) {
                    ArrayList<String> images = new ArrayList<>();

                    GetPngs pack = new GetPngs();
                    pack.name = stores.get(i).name;
                    pack.images = images;
                    pack.identifier = stores.get(i).identifier;


                    // Folder path is the files directory, then "wasticker_stickers", then the
                    // record's identifier.
                    String packDir = context.getFilesDir() + File.separator + "wasticker_stickers" + File.separator + stores.get(i).identifier;

                    // When the folder is missing, the pack keeps an empty image list and its row
                    // shows "0  Stickers" with no thumbnails.
                    if (new File(packDir).exists()) {
                        File[] files = new File(packDir).listFiles();
                        for (File file : files) {
                            // Collects only files whose names do not contain ".png", in the order
                            // listFiles returns them, which the platform does not sort.
                            if (!file.getName().contains(".png"))
                                images.add(file.getAbsolutePath());
                        }
                        pack.images = images;
                    }
                    packs.add(addedCount, pack);
                    addedCount++;
                }
            }
        }
    }

    /**
     * Looks up the row's child views by id once per inflated row.
     */
    final class StoreViewHolder extends RecyclerView.ViewHolder {
        final TextView publisherView;
        private final TextView titleView;
        private final ConstraintLayout rowContainer;
        private final LinearLayout previewRow;
        private final ImageView addButton;

        StoreViewHolder(View itemView) {
            super(itemView);
            addButton = (ImageView) itemView.findViewById(R.id.add_button_on_list);
            previewRow = (LinearLayout) itemView.findViewById(R.id.sticker_packs_list_item_image_list);
            titleView = (TextView) itemView.findViewById(R.id.sticker_pack_title);
            publisherView = (TextView) itemView.findViewById(R.id.sticker_pack_publisher);
            rowContainer = (ConstraintLayout) itemView.findViewById(R.id.sticker_store_row_container);
        }
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
        return new StoreViewHolder(inflatedView);
    }


    @Override
    public void onBindViewHolder(final StoreViewHolder holder, int position) {

        // The text "null", not a null reference, marks entries with no identifier; the identifier
        // must be non-null here.
        if (packs.get(position).identifier.equals("null")) {
            new StoreLookupTask(this, holder).execute(packs.get(position).name);
        } else {
            new AddedCheckTask(this, holder).execute(packs.get(position).identifier);
        }

        previewAdapter = new StickerPreviewAdapter(context, packs.get(position).images, packs.get(position).name, packs.get(position).identifier);
        final TextView title = holder.titleView;
        final TextView publisher = holder.publisherView;
        title.setText("" + packs.get(position).name);
        publisher.setText(packs.get(position).images.size() + "  Stickers");

        // A recycled row still holds the previous entry's thumbnails, so it is emptied first.
        holder.previewRow.removeAllViews();
        final int imageCount = packs.get(position).images.size();
        final int previewCount = Math.min(5, imageCount);
        for (int i = 0; i < previewCount; i++) {
            SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.previewRow, false);

            Glide.with(context).load(packs.get(position).images.get(i)).into(imageView);

            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Same spacing rule as the pack list: a 720 px row with 120 px images leaves 120 px,
            // so gap is 30 px. That extra right margin goes on every thumbnail but the last, and
            // an unmeasured row adds none.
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
        // The position tag lets the shared listener tell which entry was tapped.
        holder.rowContainer.setTag(position);
        holder.addButton.setOnClickListener(clickListener);
        holder.addButton.setTag(position);
    }

    @Override
    public int getItemCount() {
        return packs.size();

    }

    /**
     * Returns null when no "SList" entry exists; the caller then skips adding downloaded packs.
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
     * For entries without an identifier, finds the saved record with the same name and checks that
     * record's identifier.
     */
    final class StoreLookupTask extends AsyncTask<String, Void, Boolean> {
        StoreViewHolder holder;
        final StoreListAdapter owner;

        StoreLookupTask(StoreListAdapter adapter, StoreViewHolder holder) {
            this.owner = adapter;
            this.holder = holder;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            return checkStoreAdded(params);
        }

        /**
         * Searches the reversed list, so when two records share a name, the one saved last is
         * checked. No records or no match gives false.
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

        protected final void updateIcon(Boolean result) {
            if (result) {
                holder.addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            } else {
                holder.addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            }
        }
    }

    /**
     * Checks an identifier the entry already carries, with no name lookup.
     */
    final class AddedCheckTask extends AsyncTask<String, Void, Boolean> {
        StoreViewHolder holder;
        final StoreListAdapter owner;

        AddedCheckTask(StoreListAdapter adapter, StoreViewHolder holder) {
            this.owner = adapter;
            this.holder = holder;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            return checkAdded(params);
        }

        protected final Boolean checkAdded(String... params) {
            // Any exception inside the checker comes back as false.
            return Boolean.valueOf(StickerWhitelistChecker.isWhitelisted(this.owner.context, params[0]));
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            updateIcon(result);
        }

        /**
         * Both branches set an image, so a recycled button shows this task's result.
         */
        protected final void updateIcon(Boolean result) {
            if (result) {
                holder.addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            } else {
                holder.addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            }
        }
    }
}
