/*
 * Shows the installed sticker packs in a vertical list. onCreateView starts PackLoaderTask, which
 * loads and validates the packs off the main thread and returns either an error message or the
 * list. On success its post-execute step builds the adapter and layout on the main thread, then
 * starts PackStatusLoader, which sets each pack's added flag in the background and asks the
 * adapter to rebind. The static loadedPacks, the adapter and the rows all share the same
 * StickerPack objects, so a changed flag shows after any rebind.
 */
package com.cynozo.srickers.wastickerapps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadedPacksFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it; each successful load replaces it with
     * the newest list, the same list object the adapter holds.
     */
    public static ArrayList<StickerPack> loadedPacks;
    PackStatusLoader packStatusTask;
    private LinearLayoutManager layoutManager;
    private StickerPackListAdapter2 adapter;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * Background load whose result pairs an error message with the pack list; exactly one side is
     * non-null, because the catch falls back to toString, which is never null.
     */
    final class PackLoaderTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        final DownloadedPacksFragment owner;

        PackLoaderTask(DownloadedPacksFragment downloadedPacksFragment) {
            owner = downloadedPacksFragment;
        }

        /**
         * A throw from the loader or from validating any one pack is caught and becomes the
         * message, so one failing pack drops the whole list.
         */
        private Pair<String, ArrayList<StickerPack>> loadPacks() {
            try {
                // The fragment may already be detached when the task runs, which leaves no Context
                // to load with.
                if (owner.getActivity() == null) {
                    return new Pair<>("could not fetch sticker packs", null);
                }
                ArrayList packs = StickerPackLoader.loadPacks(owner.getActivity());
                if (packs.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                Iterator it = packs.iterator();
                while (it.hasNext()) {
                    StickerPackValidator.validate(owner.getActivity(), (StickerPack) it.next());
                }
                return new Pair<>(null, packs);
            } catch (Exception e) {
                return new Pair<>(e.getMessage() != null ? e.getMessage() : e.toString(), null);
            }
        }

        public void updateColumns() {
            DownloadedPacksFragment.updateColumns(owner);
        }

        protected final Pair<String, ArrayList<StickerPack>> loadInBackground(Void... voidArr) {
            return loadPacks();
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voidArr) {
            return loadInBackground(voidArr);
        }

        /**
         * Runs on the main thread. A non-null message or a detached fragment leaves the list
         * unset. The adapter, recyclerView and layoutManager used here are the enclosing
         * fragment's fields, which are the owner's own when the task was started from
         * onCreateView.
         */
        protected final void showPacks(Pair<String, ArrayList<StickerPack>> pair) {
            super.onPostExecute(pair);
            if (owner.getActivity() != null && pair.first == null) {
                try {
                    loadedPacks = (ArrayList) pair.second;
                    // The adapter's columnCount starts at 0, so rows show no preview images until
                    // updateColumns sets a count.
                    adapter = new StickerPackListAdapter2(owner.getActivity(), (List) pair.second);
                    recyclerView.setAdapter(adapter);
                    layoutManager = new LinearLayoutManager(owner.getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutCallback(this));
                    recyclerView.setLayoutManager(layoutManager);
                    packStatusTask = new PackStatusLoader(owner);
                    // The status pass gets the same list the adapter holds, so the added flags it
                    // writes appear once it calls notifyDataSetChanged.
                    packStatusTask.execute(new List[]{loadedPacks});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected final void onPostExecute(Pair<String, ArrayList<StickerPack>> pair) {
            showPacks((Pair) pair);
        }
    }

    /**
     * Second pass: runs the whitelist check for every pack off the main thread, writing each
     * pack's added field in place, then rebinds the adapter if the fragment is still attached.
     */
    final class PackStatusLoader extends AsyncTask<List<StickerPack>, Void, List<StickerPack>> {

        final DownloadedPacksFragment owner;
        PackStatusLoader(DownloadedPacksFragment downloadedPacksFragment) {

            owner = downloadedPacksFragment;
        }

        @SafeVarargs
        protected final List<StickerPack> markAddedPacks(List<StickerPack>... listArr) {
            List<StickerPack> list = listArr[0];
            // When detached, the flags are left as they were and the list passes through
            // unchanged.
            if (owner.getActivity() != null) {
                for (StickerPack pack : list) {
                    pack.added = StickerWhitelistChecker.isWhitelisted(owner.getActivity(), pack.identifier);
                }
            }
            return list;
        }

        protected final void refreshAdapter(List<StickerPack> list) {
            if (owner.getActivity() != null) {
                adapter.notifyDataSetChanged();
            }
        }

        protected final List<StickerPack> doInBackground(List<StickerPack>[] listArr) {
            return markAddedPacks(listArr);
        }

        protected final void onPostExecute(List<StickerPack> list) {
            refreshAdapter(list);
        }
    }

    /**
     * Derives how many preview images fit in a row from the width of the first visible row's
     * preview container. It needs the adapter and layoutManager assigned in showPacks, and with no
     * laid-out row it does nothing. Example: width 500 and image size 100 give 5, clamped to 4;
     * width 60 gives 0, raised to 1. It rebinds only when the count changes.
     */
    static void updateColumns(DownloadedPacksFragment downloadedPacksFragment) {
        int imageSize = downloadedPacksFragment.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        StickerPackViewHolder firstRow = (StickerPackViewHolder) downloadedPacksFragment.recyclerView.findViewHolderForAdapterPosition(downloadedPacksFragment.layoutManager.findFirstVisibleItemPosition());
        if (firstRow != null) {
            int columnCount = Math.min(4, Math.max(firstRow.previewContainer.getMeasuredWidth() / imageSize, 1));
            if (downloadedPacksFragment.adapter.columnCount != columnCount) {
                downloadedPacksFragment.adapter.columnCount = columnCount;
                downloadedPacksFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sticker_pack_list);
        // The load is asynchronous, so the returned view starts with an empty list.
        new PackLoaderTask(this).execute(new Void[0]);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until the first load succeeds; rebinding on resume makes every row
        // re-read its pack's added flag.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
