/*
 * Lists the files in the save folder as a two-column staggered grid wrapped by an ad adapter, and
 * drives a chain of ad loads with fallbacks. onCreate sets up the header, grid and ad container
 * and, when ads are enabled, starts the native banner and interstitial loads. onResume rebuilds
 * the list from the folder on every return to the screen, so changes made to the folder elsewhere
 * appear. A native banner error falls back to a Facebook banner, then to an AdMob banner, all in
 * nativeAdLayout. onBackPressed shows the preloaded interstitial, or else requests an AdMob one.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DownloadedStatus extends AppCompatActivity {
    /**
     * Snapshot of the folder contents, rebuilt on each onResume and handed to a new
     * DownloadedStatusAdapter.
     */
    ArrayList<File> files;
    RecyclerView recyclerView;
    ImageView noDownloadedImage;
    /**
     * Same path DownloadStatusList creates. It is not created here, so onResume treats a missing
     * folder as having nothing to show.
     */
    File statusFolder;
    ImageView backImage, settingsImage;
    TextView countText, titleText;
    Context context = this;
    DownloadedStatusAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private NativeBannerAd nativeBannerAd;
    private RelativeLayout nativeAdLayout;
    private RelativeLayout bannerContainer;
    private LinearLayout nativeBannerView;
    /**
     * Facebook interstitial requested in onCreate when ads are enabled. It stays null otherwise,
     * which sends showInterstitial to the AdMob path.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadedimage);

        getSupportActionBar ().hide();

        if (MainActivity.isUpdateAvailable) {
            MainActivity.showAppUpdateDialog(context);
        }

        backImage = (ImageView) findViewById(R.id.backimg);
        countText = (TextView) findViewById(R.id.textcount);
        titleText = (TextView) findViewById(R.id.titlename);
        settingsImage = (ImageView) findViewById(R.id.setimg);

        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdGate.openSettings(context);
            }
        });
        countText.setVisibility(View.GONE);
        backImage.setVisibility(View.VISIBLE);
        backImage.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        titleText.setText(getResources().getString(R.string.app_name));


        recyclerView = (RecyclerView) findViewById(R.id.recycler12);
        // Two columns, scrolling vertically. GAP_HANDLING_NONE stops the manager from reshuffling
        // items between spans to fill gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.invalidateSpanAssignments();

        recyclerView.setLayoutManager(layoutManager);





        // With no item animator, replacing the adapter on each resume redraws the grid without
        // change animations.
        recyclerView.setItemAnimator(null);


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        noDownloadedImage = (ImageView) findViewById(R.id.nodownloaded);
        noDownloadedImage.setImageResource(R.drawable.icon_no_status);

        // Ads are requested only here, once per creation; with ads off the container is hidden and
        // no interstitial is created.
        if(AdGate.isAdEnabled(context)) {
            nativeAdLayout = (RelativeLayout) findViewById(R.id.native_layout);
            // Native banner ad
            loadNativeBannerAd();
            loadFacebookInterstitial(context);
        }else{
            nativeAdLayout = (RelativeLayout) findViewById(R.id.native_layout);
            nativeAdLayout.setVisibility(View.GONE);

        }

        statusFolder = new File(Environment.getExternalStorageDirectory(), "SaveStatusfolder");
        // On API 24+ turn off the FileUriExposedException check through reflection

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The method is looked up by name and invoked with a null target because it is
                // static. Any failure is only logged, leaving StrictMode's default behaviour in
                // place.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // covers both. An empty folder gives an empty array, which passes the check and reaches
        // the size test further down.
        File[] listed = statusFolder.listFiles();
        if (statusFolder.exists() && listed != null) {
            files = new ArrayList<File>();
            // Files are added in the order listFiles returns, which is unsorted, and any
            // subfolders are included too.
            for (File file : listed) {
                files.add(file);
            }
            adapter = new DownloadedStatusAdapter(this, files);
            // The file adapter is wrapped by the ad adapter built from the list placement id and
            // AdGate.adInterval; the RecyclerView receives the wrapper, not the file adapter.
            NativeAdsAdapter adRecyclerAdapter = NativeAdsAdapter.Builder.with(
                    ConstantDataAds.facebookListAdPlacementId,
                    adapter)
                    .adInterval(AdGate.adInterval)
                    .build();

            // One dp in pixels, truncated: density 2.0 gives 2 px, and 1.5 gives 1 px. The spacing is
            // added on the first resume only, as the list keeps it.
            int spaceInPixels=(int)(1*getApplicationContext().getResources().getDisplayMetrics().density);
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new SpacesItemDecoration(spaceInPixels));

            recyclerView.setAdapter(adRecyclerAdapter);

            // files was just assigned, so only its size decides here. An empty folder shows the
            // placeholder without the toast that the missing-folder branch gives.
            if (files != null && files.size() > 0) {
                noDownloadedImage.setVisibility(View.GONE);
            } else {
                noDownloadedImage.setVisibility(View.VISIBLE);
            }
        } else {
            // A missing or unreadable folder shows the placeholder and a toast.
            noDownloadedImage.setVisibility(View.VISIBLE);
            // Shown on every resume for as long as the folder is missing or unreadable.
            Toast.makeText(context, "No Status Downloaded Yet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; the call then still falls through to the default handling.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
    // Native Banner Ad For FB
    private void loadNativeBannerAd() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);
        // An error starts the banner fallback chain; a load inflates the ad only when it is the
        // object stored in the field.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Falls back into the same container the native banner would have used.
                loadFacebookBanner(nativeAdLayout,context);
                // Native banner ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native banner ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Drops callbacks from any ad object other than the one currently held in the
                    // field.
                    return;
                }
                inflateNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native banner ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native banner ad impression
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);

        // Request an ad
        nativeBannerAd.loadAd();
    }
    /**
     * Builds the native banner view. It clears the ad's previous registration and inflates the
     * banner layout into nativeAdLayout, then fills the texts from the ad metadata. Finally it
     * registers the title and call-to-action as the clickable parts, with the icon view as the
     * ad's icon.
     */
    private void inflateNativeBannerAd(final NativeBannerAd nativeBannerAd) {
        // Clears any earlier view registration so the ad can be registered to the newly inflated
        // view at the end.
        nativeBannerAd.unregisterView();
        bannerContainer = nativeAdLayout;

        // Inflate Native Banner Ad into Container
        nativeBannerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fb_banner_ad_layout, bannerContainer, false);
        // Inflating with attachToRoot false gives the view the container's layout params, and it
        // is then added explicitly.
        bannerContainer.addView(nativeBannerView);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // Index 0 places the AdChoices icon first in its container.
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        // Setting the Text.
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Clickable areas of the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                nativeBannerView, nativeAdIconView, clickableViews);
    }
    /**
     * Last step of the banner chain: adds an AdMob banner to the container and requests it. The
     * container is made visible only when an ad loads, and a failure does nothing further.
     */
    public void loadAdMobBanner(final RelativeLayout container, Context mContext, String admobBannerId) {
        final AdView adView = new AdView(mContext);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(admobBannerId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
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
                // Code to be executed when an ad request fails.
            }
        });


    }

    /**
     * Second step of the banner chain: adds a 50dp-high Facebook banner to the container and makes
     * the container visible on load. On error it passes the same container to loadAdMobBanner, and
     * an exception while creating it is caught, which ends the chain. The placement id is trimmed
     * of surrounding whitespace.
     */
    public void loadFacebookBanner(final RelativeLayout container, Context mContext) {
        try {

            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(mContext, ConstantDataAds.facebookBannerPlacementId.trim(), AdSize.BANNER_HEIGHT_50);
            container.addView(adView);

            // Set the listeners
            adView.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Uses the activity's context field rather than mContext for the AdMob banner.
                    loadAdMobBanner(container,context,ConstantDataAds.admobBannerUnitId);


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
        }catch (Exception e){
        }

    }

    /**
     * Requests the interstitial and keeps it in the field. Its listener does nothing, so the ad
     * appears only when showInterstitial later finds isAdLoaded true. An exception while creating
     * it is dropped, leaving the field unchanged.
     */
    public void loadFacebookInterstitial(final Context mContext) {
        try {

            interstitialAd = new InterstitialAd(mContext, ConstantDataAds.facebookInterstitialPlacementId.trim());
            // Set listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
            interstitialAd.loadAd();
        }catch (Exception e){

        }
    }

    /**
     * Shows the preloaded interstitial when it reports loaded. Otherwise it requests an AdMob
     * interstitial that shows itself on load, which may be after this activity has finished.
     */
    private void showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            loadAdMobInterstitial(context,ConstantDataAds.admobInterstitialUnitId);
        }
    }

    /**
     * Each call builds and loads a fresh AdMob interstitial that shows itself from onAdLoaded.
     * Load failures and creation exceptions are dropped silently.
     */
    public void loadAdMobInterstitial(final Context mContext, String admobInterstitialUnitId){
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            final com.google.android.gms.ads.InterstitialAd admobInterstitial =new com.google.android.gms.ads.InterstitialAd(mContext);
            admobInterstitial.setAdUnitId(admobInterstitialUnitId);
            admobInterstitial.loadAd(adRequest);
            admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded()
                {
                    admobInterstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened()
                {
                }


            });
        }catch (Exception e){

        }
    }
    // for back press the interstitial display
    @Override
    public void onBackPressed() {
        // super finishes the activity first, so any interstitial appears over the screen that
        // comes next.
        super.onBackPressed();
        showInterstitial();
    }
}
