/*
 * Shows one sticker pack, taken from the launching intent, as a grid of stickers under its name,
 * count, tray icon and size, and keeps the window in immersive fullscreen. A button sends the
 * messaging app's enable-sticker-pack intent. On every resume an InstalledStatusTask checks off
 * the main thread whether the pack is already whitelisted, then swaps the button for an "already
 * added" label; onPause cancels that task. A global-layout listener derives the grid's column
 * count from the list width, and a scroll listener shows the divider once the list has moved. When
 * ads are enabled, a native banner is tried first, then a plain banner from the same network, then
 * an AdMob banner, each placed into native_layout.
 */
package com.cynozo.srickers.wastickerapps;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerPackDetailsActivity extends BaseActivity {
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Both listener fields are built with this during construction, but they only touch views when
     * layout or scrolling happens, which is after onCreate has assigned stickerList and divider.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ColumnCountListener(this);
    private RecyclerView stickerList;
    private GridLayoutManager layoutManager;
    private StickerGridAdapter adapter;
    private final RecyclerView.OnScrollListener scrollListener = new DividerScrollListener(this);
    private View divider;
    /**
     * Starts at 0 and is only changed by updateColumnCount, so the first layout pass that computes
     * a non-zero column count always applies it.
     */
    private int spanCount;
    private View addToWhatsAppButton;
    private View alreadyAddedText;
    private StickerPack stickerPack;
    private InstalledStatusTask installedStatusTask;
    /**
     * The anonymous ad callbacks and the update dialog use this reference to the activity.
     */
    Context context = this;
    private NativeBannerAd nativeBannerAd;
    private RelativeLayout nativeLayout;
    private RelativeLayout adContainer;
    private LinearLayout nativeAdView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details);



        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Only lock in portrait for SDK < 26
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();
        // Whenever the system bars come back (the FULLSCREEN bit is cleared in the reported
        // visibility), the same immersive flags set just above are applied again.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
        if(MainActivity.isUpdateAvailable){
            MainActivity.showAppUpdateDialog(context);
        }
        // Both branches look up native_layout because the ad callbacks add their views into it;
        // with ads disabled it is simply hidden.
        if(AdGate.isAdEnabled(context)){
            nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);
            loadNativeBannerAd();
        }else{
            nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);
            nativeLayout.setVisibility(View.GONE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater inflator = LayoutInflater.from(this);

        // Inflated with no parent because the view is handed to the action bar as its custom view;
        // its title text is cleared further down.
        @SuppressLint("InflateParams") final View cv = inflator.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) cv.findViewById(R.id.txt_title_ac);
        // Assign the component to your ActionBar
        getSupportActionBar().setCustomView(cv);

        preferences = getSharedPreferences("HOME", MODE_PRIVATE);
        preferencesEditor = getSharedPreferences("HOME", MODE_PRIVATE).edit();
        // Only when a network is present and the NetworkUtil pack fields match does MODENATIVE
        // flip between "1" and "2"; a missing value counts as "1", so the first flip stores "2".
        // apply() writes it asynchronously.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }else {
            if (NetworkUtil.packIdentifier.equals("1") && !NetworkUtil.packName.equals("1") && !NetworkUtil.packName.equals("2") && NetworkUtil.packName.equals("3")) {
                if (preferences.getString("MODENATIVE", "1").equals("1")) {
                    preferencesEditor.putString("MODENATIVE", "2");
                } else {
                    preferencesEditor.putString("MODENATIVE", "1");
                }
                preferencesEditor.apply();
            }
           }
        getIntent().getBooleanExtra("show_up_button", false);
        // The intent must carry a parcelable pack under "sticker_pack"; the name, stickers,
        // identifier, tray file and size below are read from it with no null check.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        final TextView packNameTextView = findViewById(R.id.pack_name);
        final TextView packPublisherTextView = findViewById(R.id.author);
        final ImageView packTrayIcon = findViewById(R.id.tray_image);
        final TextView packSizeTextView = findViewById(R.id.pack_size);
        addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // Starts with one column; ColumnCountListener raises it once the list has a measured
        // width.
        layoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        stickerList.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);
        if (adapter == null) {
            adapter = new StickerGridAdapter(getLayoutInflater(), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
            stickerList.setAdapter(adapter);
        }
        mTitleTextView.setText("");
        packNameTextView.setText(stickerPack.name);
        // The author view shows the sticker count instead of a publisher, e.g. a pack of 30
        // stickers reads "30 Stickers".
        packPublisherTextView.setText(stickerPack.stickers.size()+" Stickers");
        packTrayIcon.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));
        packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.totalSize));
        addToWhatsAppButton.setOnClickListener(new StickerPackDetailsClickListener(this));
    }
    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not run onPostExecute, so a check still in flight will not
        // change the button while the activity is paused.
        if (installedStatusTask != null && !installedStatusTask.isCancelled()) {
            installedStatusTask.cancel(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask instance can run only once, so each resume creates a fresh one; this
        // re-checks the installed state after returning from the add flow.
        installedStatusTask = new InstalledStatusTask(this);
        installedStatusTask.execute(stickerPack);
    }
    /**
     * Static and taking the activity explicitly so the static InstalledStatusTask can call it
     * through its weak reference. True hides the add button and shows the label; false does the
     * opposite.
     */
    static void updateAddButtonVisibility(StickerPackDetailsActivity activity, Boolean isWhitelisted) {
        if (isWhitelisted) {
            activity.addToWhatsAppButton.setVisibility(View.GONE);
            activity.alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            activity.addToWhatsAppButton.setVisibility(View.VISIBLE);
            activity.alreadyAddedText.setVisibility(View.GONE);
        }
    }
    /**
     * Work is done only when the count actually changed, since global layout fires often; the
     * adapter is then rebound so cells match the new span count.
     */
    static void updateColumnCount(StickerPackDetailsActivity activity, int currentSpanCount) {
        if (activity.spanCount != currentSpanCount) {
            activity.layoutManager.setSpanCount(currentSpanCount);
            activity.spanCount = currentSpanCount;
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The pack is identified to the receiving app by its identifier, this app's content-provider
     * authority and its name; request code 200 is not handled beyond the default result handling.
     * If no installed app handles the action, a long toast reports the error instead.
     */
    public void addStickerPackToWhatsApp(View v) {
        String packName = stickerPack.name;
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.CONTENT_AUTHORITY);
        intent.putExtra("sticker_pack_name", packName);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus (for example after a dialog closes) can restore the system bars, so the
        // immersive flags are applied again here.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Starts the first step of the ad fallback chain: a native banner error goes on to
     * loadFacebookBanner. onAdLoaded ignores any ad that is not the instance currently held in
     * nativeBannerAd.
     */
    private void loadNativeBannerAd() {
        nativeBannerAd =  new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadFacebookBanner(nativeLayout,context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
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
        nativeBannerAd.loadAd();
    }

    /**
     * Clears any earlier view registration, inflates the banner layout without attaching it and
     * then adds it to native_layout, fills the title, social context, sponsored label and
     * call-to-action from the ad, and registers only the title and button as clickable, with the
     * icon view passed separately. The button is made INVISIBLE rather than GONE when the ad has
     * no call to action, so the row keeps its layout.
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();
        adContainer =nativeLayout;
        // Add the Native Ad View to your ad container
        // Get a reference to the ad container and populate it with the banner ad view
        LayoutInflater inflater = LayoutInflater.from(this);
        nativeAdView =
                (LinearLayout) inflater.inflate(
                        R.layout.fb_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdView);
        RelativeLayout adChoicesContainer =
                nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext =
                nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                nativeAdView,
                nativeAdIconView,
                clickableViews);
    }
    /**
     * Last step of the ad chain. The container is made visible only once an ad loads; a failure
     * leaves it as it was and nothing further is tried.
     */
    public void loadAdMobBanner(final RelativeLayout container, Context applicationContext, String adUnitId){
        AdView adView = new AdView(applicationContext);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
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
    /**
     * Second step of the ad chain: on error it moves to loadAdMobBanner with the AdMob unit id,
     * passing the activity context field rather than the parameter. Any exception thrown while
     * creating or starting the banner is caught and ignored, so the screen still opens without an
     * ad.
     */
    public void loadFacebookBanner(final RelativeLayout layout, Context applicationContext) {
        try{
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(applicationContext, ConstantDataAds.facebookBannerPlacementId.toString().trim(), AdSize.BANNER_HEIGHT_50);
            layout.addView(adView);
            // Request an ad
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    loadAdMobBanner(layout,context,ConstantDataAds.admobBannerUnitId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        }catch (Exception e){

        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so a pending check does not
     * keep a destroyed activity alive. If the activity is gone it reports false and makes no UI
     * change; only the first pack passed to execute is checked.
     */
    static final class InstalledStatusTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDetailsActivity> activityRef;
        InstalledStatusTask(StickerPackDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        protected Boolean doInBackground(StickerPack... packs) {
            return isStickerPackInstalled(packs);
        }
        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            onInstalledStatusChecked(isWhitelisted);
        }
        protected final Boolean isStickerPackInstalled(StickerPack... packs) {
            final StickerPackDetailsActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            return StickerWhitelistChecker.isWhitelisted(activity, packs[0].identifier);
        }
        protected final void onInstalledStatusChecked(Boolean isWhitelisted) {
            StickerPackDetailsActivity activity = activityRef.get();
            if (activity != null) {
                StickerPackDetailsActivity.updateAddButtonVisibility(activity, isWhitelisted);
            }
        }
    }
    /**
     * Column count is the list width divided by one sticker cell size, rounded down by integer
     * division: a 1080 px list with 200 px cells gives 5 columns. A width narrower than one cell
     * gives 0, which matches the initial spanCount and so changes nothing.
     */
    final class ColumnCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final StickerPackDetailsActivity activity;
        ColumnCountListener(StickerPackDetailsActivity activity) {
            this.activity = activity;
        }
        public final void onGlobalLayout() {
            int currentColumnCount = activity.stickerList.getWidth() / activity.stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            StickerPackDetailsActivity.updateColumnCount(activity, currentColumnCount);
        }
    }
    /**
     * The divider shows only once the list is scrolled away from the top (offset above 0).
     * INVISIBLE rather than GONE keeps the layout from shifting, and it is re-checked on each
     * scroll step and each scroll-state change.
     */
    final class DividerScrollListener extends RecyclerView.OnScrollListener {
        private void setDividerVisibilityDependingOnScroll(RecyclerView recyclerView) {
            boolean showDivider = recyclerView.computeVerticalScrollOffset() > 0;
            if (activity.divider != null) {
                activity.divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
            }
        }
        final StickerPackDetailsActivity activity;
        DividerScrollListener(StickerPackDetailsActivity activity) {
            this.activity = activity;
        }
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            setDividerVisibilityDependingOnScroll(recyclerView);
        }
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            setDividerVisibilityDependingOnScroll(recyclerView);
        }
    }

}
