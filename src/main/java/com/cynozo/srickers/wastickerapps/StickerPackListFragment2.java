/*
 * Shows the list of sticker packs and puts interstitial ads in front of opening a pack.
 * onCreateView starts PackLoadTask, which loads and validates packs off the main thread and
 * returns either an error text or the list. On success the list is stored in packs,
 * PreviewLoadTask sets each pack's added flag, and setupPackList builds the adapter, the layout
 * manager and a layout listener that sizes the preview columns. A click records selectedIndex and
 * either opens StickerPackDetailsActivity at once or shows an ad first; in that case the ad's
 * dismiss, close or load-failure callback opens the pack. onResume reruns the added check and
 * onPause cancels it.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;
import com.cynozo.goodnight.StickerPackDetailsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerPackListFragment2 extends Fragment implements View.OnClickListener {

    public RecyclerView packList;
    /**
     * Replaced each time setupPackList runs.
     */
    public StickerPackListAdapter2 stickerAdapter;
    /**
     * Starts empty so onResume can test it before loading finishes. PackLoadTask replaces it with
     * the loaded list, and selectedIndex indexes into it.
     */
    private ArrayList<StickerPack> packs = new ArrayList<>();
    private View progressView;
    View rootView;
    private LinearLayoutManager layoutManager;
    private PreviewLoadTask previewTask;
    private PackLoadTask loadTask;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance that setupPackList
     * registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener previewSizeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_sticker_pack_list, container, false);

        // Any failure while finding views or starting the tasks is printed, and the inflated root
        // is still returned.
        try {
            progressView = rootView.findViewById(R.id.entry_activity_progress);
            packList = (RecyclerView) rootView.findViewById(R.id.sticker_pack_list);

            loadTask = new PackLoadTask(getActivity());
            loadTask.execute();
            // The Facebook interstitial is requested up front so it can be ready by the time a
            // click reaches the ad limit.
            loadInterstitialAd(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void setupPackList(List<StickerPack> data) {

        previewSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePreviewSize();
            }
        };

        stickerAdapter = new StickerPackListAdapter2(getActivity(), data, this);
        // Each call makes a fresh adapter over data. PreviewLoadTask and onResume refresh whatever
        // adapter this field holds.
        packList.setAdapter(stickerAdapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                packList.getContext()
                , DividerItemDecoration.VERTICAL);
        packList.addItemDecoration(dividerItemDecoration);
        packList.setLayoutManager(layoutManager);
        // The listener fires on every layout pass of the tree, so the column count follows later
        // size changes.
        packList.getViewTreeObserver().addOnGlobalLayoutListener(previewSizeListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The window's layouts outlive this view; onCreateView adds the listener again.
        packList.getViewTreeObserver().removeOnGlobalLayoutListener(previewSizeListener);
    }

    private void updatePreviewSize() {
        int imageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);

        // Only the first visible row is measured, and its preview width sets the column count for
        // the whole adapter.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder holder = (StickerPackViewHolder) packList.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        // Before the first layout there is no holder at that position, so the column count is left
        // as it is.
        if (holder != null) {

            // As many previews as fit into the row, between one and five
            int width = holder.previewContainer.getMeasuredWidth();
            // With imageSize 96 and width 400, 400 / 96 = 4 columns. Width 50 gives 0, which is
            // raised to 1. Width 1000 gives 10, which the next line caps at 5.
            final int fitting = Math.max(width / imageSize, 1);
            final int columnCount = Math.min(fitting, 5);
            stickerAdapter.setColumnCount(columnCount);
        }
    }

    int selectedIndex;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag must be the Integer list index set on the view. It is kept in a field because ad
        // callbacks open the pack later.
        selectedIndex = (int) v.getTag();

        // An interstitial is shown once the click counter reaches the limit, then the counter restarts
        try {
            // The add button shows an ad only when the counter equals the limit exactly, while
            // other clicks use >=. With limit 3 and the counter at 1, the first two clicks open
            // details and raise the counter to 2 and then 3; the third click shows the ad and
            // resets the counter to 1.
            if (id == R.id.add_button_on_list) {
                // With ads disabled, details open directly and the counter is left unchanged.
                if (!AdGate.isAdEnabled(getActivity())) {
                    openPackDetails();
                } else if (AdCounter.getAdsCount(getActivity()) == IntPrefs.limit) {
                    // Details are not opened here. The ad's callbacks open them once the ad is
                    // dismissed or closed, or fails to load.
                    showInterstitialAd();
                    AdCounter.setAdsCount(getActivity(), 1);
                } else {
                    openPackDetails();
                    AdCounter.setAdsCount(getActivity(), AdCounter.getAdsCount(getActivity()) + 1);
                }
            } else {
                if (!AdGate.isAdEnabled(getActivity())) {
                    openPackDetails();
                } else if (AdCounter.getAdsCount(getActivity()) >= IntPrefs.limit) {
                    showInterstitialAd();
                    AdCounter.setAdsCount(getActivity(), 1);
                } else {
                    openPackDetails();
                    AdCounter.setAdsCount(getActivity(), AdCounter.getAdsCount(getActivity()) + 1);
                }

            }
        } catch (Exception e) {
        }

    }

    private void openPackDetails() {
        try {
            Intent intent = new Intent(getActivity(), StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            // Passes the pack at selectedIndex. An out-of-range index throws, the exception is
            // swallowed and nothing opens.
            intent.putExtra("sticker_pack", this.packs.get(selectedIndex));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onPacksLoaded(ArrayList<StickerPack> packs) {
        progressView.setVisibility(View.GONE);

        setupPackList(packs);
    }


    private void showError(String error) {
        progressView.setVisibility(View.GONE);
        final TextView tv = (TextView) rootView.findViewById(R.id.error_message);

        // Fills the error_message string resource with the task's error text.
        tv.setText(getString(R.string.error_message, error));
    }

    class PackLoadTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        /**
         * Weak reference so a running task does not keep the activity alive. A cleared reference
         * either yields an error result or skips the UI update.
         */
        private final WeakReference<Context> contextRef;

        PackLoadTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                final Context context = contextRef.get();
                if (context != null) {
                    final ArrayList<StickerPack> packs = StickerPackLoader.loadPacks(context);
                    // An empty list is reported as an error instead of showing an empty screen.
                    if (packs.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    for (StickerPack pack : packs) {
                        // If validate throws for any pack, the catch below turns the whole load
                        // into an error result.
                        StickerPackValidator.validate(context, pack);
                    }
                    return new Pair<>(null, packs);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                // Falls back to toString when the exception has no message, so showError always
                // gets some text.
                return new Pair<>(e.getMessage() != null ? e.getMessage() : e.toString(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stickerPackListResult) {
            final Context context = contextRef.get();
            if (context != null) {
                // A non-null first element means failure, and in that case second is null.
                if (stickerPackListResult.first != null) {
                    showError(stickerPackListResult.first);
                } else {
                    packs = stickerPackListResult.second;
                    // PreviewLoadTask starts before onPacksLoaded creates stickerAdapter. Its
                    // result is posted to the main thread and handled only after this method
                    // returns, and by then the adapter exists.
                    previewTask = new PreviewLoadTask(getContext());
                    previewTask.execute(packs.toArray(new StickerPack[packs.size()]));
                    onPacksLoaded(packs);
                    progressView.setVisibility(View.GONE);

                }
            }
        }
    }

    class PreviewLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {

        private final WeakReference<Context> contextRef;

        PreviewLoadTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... packs) {
            return loadPreviews(packs);
        }

        @Override
        protected void onPostExecute(List<StickerPack> list) {
            applyPreviews(list);
        }

        protected final List<StickerPack> loadPreviews(StickerPack... packs) {
            // If the context is gone, the packs are returned unchanged and keep their earlier
            // added flags.
            Context context = contextRef.get();
            if (context == null) {
                return Arrays.asList(packs);
            }
            for (final StickerPack pack : packs) {
                // Runs on the background thread and sets the added flag in place on the same pack
                // objects the fragment's list holds.
                final boolean whitelisted = StickerWhitelistChecker.isWhitelisted(context, pack.identifier);
                pack.added = whitelisted;
            }
            return Arrays.asList(packs);
        }

        protected void applyPreviews(List<StickerPack> list) {
            Context context = contextRef.get();
            if (context != null) {
                try {
                    // Hands the checked list to the adapter and redraws it. Any failure here hides
                    // the whole list.
                    stickerAdapter.setPacks(list);
                    stickerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    packList.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // packs stays empty until loading succeeds, which starts its own check.
        if (this.packs != null && !this.packs.isEmpty()) {
            this.previewTask = new PreviewLoadTask(getContext());
            // A new check starts on every resume so the added flags reflect changes made while the
            // fragment was paused.
            this.previewTask.execute(this.packs.toArray(new StickerPack[this.packs.size()]));
        }

        if (getActivity() != null) {
            if (packList != null && stickerAdapter != null) {
                // Redraws the rows right away with the current flags, before the new check
                // returns.
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Once the task is cancelled, its onPostExecute is not called, so a paused fragment's
        // adapter is not updated.
        if (this.previewTask != null && !this.previewTask.isCancelled()) {
            this.previewTask.cancel(true);
        }
    }

    InterstitialAd interstitialAd;

    public void loadInterstitialAd(Context context) {
        try {
            interstitialAd = new InterstitialAd(context, ConstantDataAds.facebookInterstitialPlacementId.toString().trim());
            // Set listeners for the Interstitial Ad
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissing the Facebook ad is what opens the selected pack after an ad-gated
                    // click.
                    openPackDetails();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Loading is asynchronous, which is why showInterstitialAd checks isAdLoaded before
            // showing.
            interstitialAd.loadAd();
        } catch (Exception e) {

        }
    }


    public void showInterstitialAd() {

        // If the Facebook ad is not ready, an AdMob unit is tried instead.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // A non-cancelable loading dialog covers the 2000 ms wait before the ad is shown, and
            // it is dismissed right after.
            final Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView txt = dialog.findViewById(R.id.id_tv_loadingmsg);
            txt.setText("Loading ads..");
            dialog.setCancelable(false);
            dialog.show();

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both show and dismiss run on this thread's looper after the delay, and a
                        // failure in either is swallowed.
                        interstitialAd.show();
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 2000);
        } else {
            loadAdFromUnit(getActivity(), ConstantDataAds.admobInterstitialUnitId);
        }

    }

    public void loadAdFromUnit(Context context, String unitId) {
        try {
            // A fresh AdMob interstitial is built for each fallback.
            AdRequest adRequest = new AdRequest.Builder().build();

            final com.google.android.gms.ads.InterstitialAd loader = new com.google.android.gms.ads.InterstitialAd(context);
            loader.setAdUnitId(unitId);
            loader.loadAd(adRequest);
            loader.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // When the ad loads, it follows the same 2000 ms loading-dialog flow as the
                    // Facebook path.
                    final Dialog dialog = new Dialog(context, R.style.progress_dialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView txt = dialog.findViewById(R.id.id_tv_loadingmsg);
                    txt.setText("Loading ads..");
                    dialog.setCancelable(false);
                    dialog.show();
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loader.show();
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Whether the ad fails to load or is closed, the selected pack still opens.
                    openPackDetails();
                }

                @Override
                public void onAdClosed() {
                    openPackDetails();
                }
            });

        } catch (Exception e) {
        }
    }

}
