/*
 * Lists sticker packs as rows with title, publisher, total size, a strip of preview images and an
 * added badge, and puts an interstitial ad between a tap and the pack's details screen. The
 * constructor starts loading a Facebook interstitial. A tap stores the pack in selectedPack and
 * calls showAdThenOpen, which shows the Facebook ad if it has loaded and otherwise loads an AdMob
 * interstitial. The ad callbacks that end the flow call startDetailsActivity, which opens
 * selectedPack. The number of previews per row comes from columnCount, which is set from outside.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;

import java.util.ArrayList;
import java.util.List;

public class StickerPackListAdapter2 extends RecyclerView.Adapter<StickerPackViewHolder> {

    private List<StickerPack> packs;
    Activity activity;
    InterstitialAd interstitialAd;
    /**
     * Last tapped pack. The ad callbacks read it later, so a second tap before they fire changes
     * which pack opens.
     */
    StickerPack selectedPack;
    View.OnClickListener clickListener;

    public StickerPackListAdapter2(Activity activity, List<StickerPack> packs) {
        this.packs = packs;
        this.activity = activity;
        loadInterstitialAd(activity);
    }

    /**
     * Rows carry their position as tag and send their clicks to the given listener instead.
     */
    public StickerPackListAdapter2(Activity activity, List<StickerPack> packs, View.OnClickListener clickListener) {
        this(activity, packs);
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list without notifying; rows keep their old content until a notify call.
     */
    public void setPacks(List<StickerPack> packs) {
        this.packs = packs;
    }

    /**
     * Rebinds only when the count changes, as it is called on every layout pass.
     */
    public void setColumnCount(int columnCount) {
        if (this.columnCount != columnCount) {
            this.columnCount = columnCount;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new StickerPackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false));
    }

    /**
     * Preview images per row. It starts at 0, so no previews show until a count is set.
     */
    public int columnCount;
    List<Integer> positions = new ArrayList<>();

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int i) {
        final StickerPack pack = packs.get(i);
        final Context context = holder.publisherView.getContext();

        holder.publisherView.setText(pack.publisher);
        holder.fileSizeView.setText(Formatter.formatShortFileSize(context, pack.totalSize));
        holder.titleView.setText(pack.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // startDetailsActivity reads selectedPack, from the ad callbacks, which also run
                // when offline (the ad then fails to load).
                selectedPack = pack;
                showAdThenOpen();
            }
        });
        if (clickListener != null) {
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(clickListener);
        }

        // Rows are recycled, so the previews of the previously bound pack are cleared before this
        // pack's are added.
        holder.previewContainer.removeAllViews();

        // Example: 4 columns and a pack of 3 stickers show 3 previews.
        final int numberOfImages = Math.min(columnCount, pack.stickers.size());

        //noinspection ForLoopReplaceableByForEach
        for (int index = 0; index < numberOfImages; index++) {
            SimpleDraweeView image = (SimpleDraweeView) LayoutInflater
                    .from(context)
                    .inflate(R.layout.sticker_pack_list_item_image, holder.previewContainer, false);

            Uri uri = StickerPackLoader.getStickerAssetUri(pack.identifier, pack.stickers.get(index).imageFileName);

            image.setImageURI(uri);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();

            // Width left over after placing columnCount images side by side. Before the container
            // is measured its width is 0, so this is negative and no margin is added.
            final int availableSpace = holder.previewContainer.getMeasuredWidth() -
                    columnCount * holder.previewContainer
                            .getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);

            // a single column has no gaps to spread the space over
            final int amountToSpreadAround = columnCount > 1
                    ? availableSpace / (columnCount - 1) - params.leftMargin - params.rightMargin
                    : 0;

            // Example: container 600 px, image 100 px, 4 columns leave 200 px; 200 / 3 = 66 per
            // gap, minus the image's side margins, goes on the right margin of every image but the
            // last, so the last stays at the edge. Each image is freshly inflated, so margins
            // never pile up across binds.
            if (index != numberOfImages - 1 && amountToSpreadAround > 0) {
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + amountToSpreadAround, params.bottomMargin);

                image.setLayoutParams(params);
            }

            holder.previewContainer.addView(image);
        }

        final ImageView addButton = holder.addButton;

        // The badge shows only for packs whose added flag is set; for other packs the button is
        // hidden entirely.
        if (pack.added) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            addButton.setBackgroundDrawable(null);
        } else {
            addButton.setVisibility(View.GONE);
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);

            final TypedValue value = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            addButton.setBackgroundResource(value.resourceId);
        }

    }

    /**
     * Opens the details screen for selectedPack with an up button. It is called only from ad
     * callbacks.
     */
    private void startDetailsActivity() {
        final Intent intent = new Intent(activity, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", selectedPack);
        activity.startActivity(intent);
    }

    /**
     * Counts a network that is still connecting as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Any exception during setup is swallowed. If the constructor throws, interstitialAd stays
     * null and every tap takes the AdMob path.
     */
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
                    // The details screen opens only after the user closes this ad.
                    startDetailsActivity();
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

            interstitialAd.loadAd();
        } catch (Exception ex) {

        }
    }

    /**
     * With a loaded Facebook ad, shows a non-cancelable loading dialog for 2000 ms and then the
     * ad; closing the ad opens the details screen. Otherwise the AdMob path handles both the ad
     * and the navigation.
     */
    public void showAdThenOpen() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            final Dialog dialog = new Dialog(activity, R.style.progress_dialog);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView text = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
            text.setText("Loading ..");
            dialog.setCancelable(false);
            dialog.show();

            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                interstitialAd.show();
                                dialog.dismiss();
                            } catch (Exception ex) {

                            }

                        }
                    },
                    2000);


        } else {
            showFallbackAd(activity, ConstantDataAds.admobInterstitialUnitId);
        }
    }

    /**
     * Loads a fresh AdMob interstitial on each call. Either outcome opens the details screen: a
     * failed load, for instance with no network, opens it at once, and a loaded ad opens it after
     * the user closes the ad. A loaded ad appears after the same 2000 ms loading dialog.
     */
    public void showFallbackAd(final Context context, String admobInterstitialUnitId) {

        try {
            //Fullscreen ad
            AdRequest adRequest = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd adLoader = new com.google.android.gms.ads.InterstitialAd(context);
            adLoader.setAdUnitId(admobInterstitialUnitId);
            adLoader.loadAd(adRequest);

            adLoader.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    startDetailsActivity();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    startDetailsActivity();
                }

                @Override
                public void onAdLoaded() {

                    final Dialog dialog = new Dialog(context, R.style.progress_dialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView text = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
                    text.setText("Loading ..");
                    dialog.setCancelable(false);
                    dialog.show();

                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    try {
                                        adLoader.show();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 2000);
                }
            });
        } catch (Exception ex) {

        }
    }

}
