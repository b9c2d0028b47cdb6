/*
 * Shows one sticker pack's details. It reads the pack from the launching intent, fills in the
 * name, publisher, tray icon and total size, and lays the stickers out in a grid whose column
 * count follows the list width. Tapping any sticker, or the already-added view, asks the base
 * adder activity to add the whole pack. Each resume starts a background whitelist check whose
 * result shows or hides that view, and each pause cancels it. When ads are enabled, a native
 * banner is tried first, then a banner, then an AdMob banner, all in the same container.
 */
package com.cynozo.goodnight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynozo.srickers.wastickerapps.AdGate;
import com.cynozo.srickers.wastickerapps.RecyclerItemClickListener;
import com.cynozo.srickers.wastickerapps.StickerPackAdapter;
import com.cynozo.srickers.wastickerapps.StickerPackAdderActivity;
import com.cynozo.srickers.wastickerapps.StickerPackInfoActivity;
import com.cynozo.srickers.wastickerapps.StickerPackLoader;
import com.cynozo.srickers.wastickerapps.StickerWhitelistChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerPackDetailsActivity extends StickerPackAdderActivity {

    private GridLayoutManager gridLayoutManager;
    private RecyclerView stickerList;
    private StickerPackAdapter adapter;
    private View divider;
    private StickerPack stickerPack;
    private ImageView alreadyAddedView;
    /**
     * Kept so onPause can cancel the check started by the latest onResume.
     */
    private PackAddedCheckTask packAddedTask;
    /**
     * Last span count applied to the grid. It starts at 0, so the first nonzero count computed
     * from the width always triggers an update.
     */
    private int columnCount;
    public static String embeddedValue = "AAtnsdzyQCSvvhPQq6MCPfTSxWZN35LRbFsZv1gxJKe2EtMgKIvRBsfXAyR/PqQuu10DQe/IEPWx";
    /**
     * nativeLayout is the single container that every ad path fills; adContainer just points to it
     * once a native ad is shown.
     */
    private RelativeLayout nativeLayout, adContainer;
    private LinearLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd;
    /**
     * The activity itself, used as the Context for the update dialog and the ad fallbacks,
     * including from inside listener callbacks.
     */
    Context context2 = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details1);
        // Reads a static flag on MainActivity; while it is true, the update dialog appears every
        // time this screen is created.
        if (MainActivity.isUpdateAvailable)
            MainActivity.showAppUpdateDialog(context2);
        // With ads disabled the container is hidden so it takes no space; otherwise it is left in
        // place for whichever ad loads.
        if (AdGate.isAdEnabled(context2)) {
            nativeLayout = findViewById(R.id.native_layout);
            loadNativeAd();
        } else {
            nativeLayout = findViewById(R.id.native_layout);
            nativeLayout.setVisibility(View.GONE);
        }
        boolean showUpButton = getIntent().getBooleanExtra("show_up_button", false);
        // The pack must be supplied under this key. It is dereferenced below without a null check,
        // so a missing extra makes onCreate fail.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");

        TextView packNameTextView = findViewById(R.id.pack_name);
        TextView packPublisherTextView = findViewById(R.id.author);
        ImageView packTrayIcon = findViewById(R.id.tray_image);
        TextView packSizeTextView = findViewById(R.id.pack_size);
        alreadyAddedView = findViewById(R.id.already_added_text);

        // Starts with one column; the global layout listener replaces this once the list has a
        // real width.
        gridLayoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(gridLayoutManager);
        // The span is recomputed on every global layout pass, so it fits again after a rotation or
        // resize.
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        stickerList.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);

        if (adapter == null) {
            // Uses the same image-size dimen that the layout listener divides the list width by to
            // get the column count.
            adapter = new StickerPackAdapter(getLayoutInflater(), R.drawable.sticker_error, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
            stickerList.setAdapter(adapter);
        }

        packNameTextView.setText(stickerPack.name);
        packPublisherTextView.setText(stickerPack.publisher);

        // The tray icon is resolved as an asset URI built from the pack identifier and its tray
        // file name.
        Uri trayUri = StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile);
        packTrayIcon.setImageURI(trayUri);

        packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        // A tap on any sticker cell adds the whole pack; the position is ignored and long presses
        // do nothing.
        stickerList.addOnItemTouchListener(new RecyclerItemClickListener(this, stickerList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                addStickerPack(stickerPack.identifier, stickerPack.name);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        (alreadyAddedView).setOnClickListener(this::onAddClick);

        // Both the up button and the title depend on show_up_button, which defaults to false and
        // so selects the single-pack title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
            getSupportActionBar().setTitle(showUpButton ? R.string.title_activity_sticker_pack_details_multiple_pack : R.string.title_activity_sticker_pack_details_single_pack);
        }
    }

    /**
     * Same add action as tapping a sticker, bound to the already-added view.
     */
    private void onAddClick(View view) {
        addStickerPack(stickerPack.identifier, stickerPack.name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The info screen opens only when a pack was loaded; every other item goes to the default
        // handling.
        if (itemId == R.id.action_info && stickerPack != null) {
            startActivity(new Intent(this, StickerPackInfoActivity.class).putExtra("sticker_pack", stickerPack));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Integer division gives whole columns: a 1080 px wide list with 270 px images yields
            // 4. A width of 0 before layout gives 0, which setColumnCount ignores because the
            // field also starts at 0.
            int columnCount = stickerList.getWidth() / stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            setColumnCount(columnCount);
        }
    };


    private void setColumnCount( int columnCount) {
        // Only a changed count touches the layout manager and rebinds every cell, so repeated
        // layout passes at the same width do no work.
        if (this.columnCount != columnCount) {
            gridLayoutManager.setSpanCount(columnCount);
            this.columnCount = columnCount;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView,  int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }

        private void updateDividerVisibility( RecyclerView recyclerView) {
            // The offset is 0 only at the very top, so the divider appears once the list is
            // scrolled away from its start. INVISIBLE keeps the divider's space, so the layout
            // does not shift.
            int scrollOffset = recyclerView.computeVerticalScrollOffset();
            boolean show = scrollOffset > 0;
            if (divider != null) {
                divider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A new task is created each time because an AsyncTask can run only once. The view then
        // reflects the latest whitelist state whenever the screen comes back.
        packAddedTask = new PackAddedCheckTask(this);
        packAddedTask.execute(stickerPack);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After cancellation onPostExecute is not called, so a late result does not change views
        // once the screen has left the foreground.
        if (packAddedTask != null && !packAddedTask.isCancelled()) {
            packAddedTask.cancel(true);
        }
    }

    /**
     * Runs the whitelist lookup off the main thread and delivers the result back on it. It holds
     * the activity only weakly, so a pending task does not keep a destroyed activity in memory.
     */
    static class PackAddedCheckTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDetailsActivity> activityReference;

        PackAddedCheckTask(StickerPackDetailsActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected final Boolean doInBackground( StickerPack... stickerPacks) {
            // Only the first pack passed to execute is checked.
            final StickerPack stickerPack = stickerPacks[0];
            final StickerPackDetailsActivity stickerAdderActivity = activityReference.get();
            // If the activity has already been collected, it reports the pack as not added instead
            // of querying.
            if (stickerAdderActivity == null)
                return false;
            return StickerWhitelistChecker.isWhitelisted(stickerAdderActivity, stickerPack.identifier);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean isAdded) {
            // The activity may be gone by the time the result arrives, so the weak reference is
            // checked again.
            final StickerPackDetailsActivity stickerAdderActivity = activityReference.get();
            if (stickerAdderActivity != null) {
                stickerAdderActivity.setAddedVisibility(isAdded);
            }
        }


    }

    /**
     * A whitelisted pack hides the view; otherwise the view is shown, and tapping it adds the
     * pack.
     */
    private void setAddedVisibility( Boolean isAdded) {
        if (isAdded)
            alreadyAddedView.setVisibility(View.GONE);
        else
            alreadyAddedView.setVisibility(View.VISIBLE);
    }

    /**
     * First step of the ad chain: any load error hands the same container to loadFacebookBanner.
     */
    private void loadNativeAd() {
        nativeBannerAd = new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded( Ad ad) {

            }

            @Override
            public void onError( Ad ad,  AdError adError) {
                loadFacebookBanner(nativeLayout, context2);
            }

            @Override
            public void onAdLoaded( Ad ad) {
                // Ignores callbacks for any ad other than the current one.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                showNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Load the Native Banner ad.
        nativeBannerAd.loadAd();
    }

    /**
     * Populates a {@link View} object with data from a {@link NativeBannerAd}.
     * <p>
     * This method sets the view text and the call to action button for the native
     * banner ad and registers the clickable views.
     * @param nativeBannerAd The native banner ad to get the data from
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Create native UI using the ad metadata.
        nativeBannerAd.unregisterView();
        adContainer = nativeLayout;
        // The layout is inflated without attaching and then added explicitly; each call appends
        // another layout to the container.
        nativeAdLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.fb_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdLayout);

        RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // The AdChoices view is inserted at index 0, ahead of anything already in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the layout's spacing when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to clicks; the icon view is handed
        // over so the SDK can render the ad icon in it.
        nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);
    }

    /**
     * Last step of the chain. The AdMob banner is added to the container at once, but the
     * container is made visible only when the ad loads; a failure leaves it unchanged.
     */
    public void loadAdMobBanner(final RelativeLayout container, Context context , String unitIdAdMob) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitIdAdMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        container.addView(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

        });
    }

    public void loadFacebookBanner(final RelativeLayout container , Context context) {

        try {
            // The placement id is trimmed. Any exception while creating or loading this view is
            // swallowed, so the container stays without an ad and the AdMob step is not tried.
            com.facebook.ads.AdView  adView = new  com.facebook.ads.AdView(context, ConstantDataAds.facebookBannerPlacementId.toString().trim(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container.addView(adView);
            adView.setAdListener(new AdListener() {
                // The fallback uses the activity as its context, whatever context was passed in.
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to an AdMob banner
                    loadAdMobBanner(container , context2, ConstantDataAds.admobBannerUnitId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            adView.loadAd();
        } catch (Exception es) {
            // Do nothing
        }
    }
}
