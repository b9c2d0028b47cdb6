/*
 * Shows the image files found in a folder on external storage in a two-column grid, and lets the
 * user share each one to WhatsApp, share it through a chooser, or delete it. onCreate sets up the
 * header, starts the ads and builds the list. onClick then serves item actions by reading an
 * Integer position from the clicked view's tag and indexing imagePaths, so that list and the
 * adapter's rows must stay in step. Ads run as a chain in one container: a Facebook native banner
 * first, a Facebook banner if that fails, and an AdMob banner if that fails too. An interstitial
 * is shown as soon as it loads.
 */
package com.cynozo.goodnight;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cynozo.srickers.wastickerapps.AdGate;
import com.cynozo.srickers.wastickerapps.ImageAdapter;
import com.cynozo.srickers.wastickerapps.NativeAdsAdapter;
import com.cynozo.srickers.wastickerapps.SpacesItemDecoration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DownloadedGif extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton, setButton, noDownloadedView;
    TextView countText, titleText;
    RecyclerView recyclerView;
    File imageFolder;
    /**
     * Absolute paths of the listed files. The same list object is handed to ImageAdapter, and
     * onClick removes entries from it on delete.
     */
    ArrayList<String> imagePaths;
    ImageAdapter adapter;
    /**
     * Refers to the activity itself and is used inside anonymous listeners, where plain this would
     * be the listener.
     */
    Context context=this;
    /**
     * Kept so onAdLoaded can ignore callbacks for any ad other than the one requested last.
     */
    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeAdView;
    /**
     * nativeLayout is the one container that every ad fallback adds into; adHolder just aliases it
     * once a native ad is shown.
     */
    private RelativeLayout adHolder,nativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadedimage);


        // The action bar is hidden, and the back, title and settings views found below act as the
        // header.
        getSupportActionBar().hide();

        // The interstitial is requested only when AdGate allows ads, and its listener shows it the
        // moment it loads.
        if (AdGate.isAdEnabled(this)) {
             loadInterstitialAd(this, ConstantDataAds.admobInterstitialUnitId);
        }
        backButton = findViewById(R.id.backimg);
        countText=(TextView)findViewById(R.id.textcount);
        titleText=(TextView)findViewById(R.id.titlename);
        setButton=(ImageView)findViewById(R.id.setimg);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdGate.openSettings(context);
            }
        });

        // The count is hidden, and the back view is given an arrow icon regardless of what the
        // layout set.
        countText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        titleText.setText(getResources().getString(R.string.app_name));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noDownloadedView = (ImageView)findViewById(R.id.nodownloaded);
        // Both branches need nativeLayout: the ad path fills it and the other hides it.
        if (AdGate.isAdEnabled(context)) {
            nativeLayout = findViewById(R.id.native_layout);
            loadNativeBannerAd();
        }
        else {
            nativeLayout = findViewById(R.id.native_layout);
            nativeLayout.setVisibility(View.GONE);
        }


        recyclerView=(RecyclerView)findViewById(R.id.recycler12);
        // Resolves to <external storage>/<app_name>/imgfolder, so changing the app_name string
        // changes where images are looked up.
        imageFolder=new File(Environment.getExternalStorageDirectory(),getResources().getString(R.string.app_name)+File.separator+"imgfolder");
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageFolder.exists()){
            // listFiles returns null when the path can't be listed; the loop condition covers that
            // and leaves the list empty. No sorting or filtering is done, so order is whatever
            // listFiles gives.
            File[] files=imageFolder.listFiles();
            imagePaths =new ArrayList<String>();
            for (int i=0;files!=null && i<files.length;i++){
                imagePaths.add(imageFolder.getAbsolutePath()+ File.separator+files[i].getName());
            }
            // Two columns; the same manager goes to both the wrapper and the RecyclerView.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

            adapter = new ImageAdapter(this, imagePaths, this);
            // The RecyclerView receives this wrapper, built around adapter with the Facebook list
            // placement, AdGate.adInterval and the grid manager. onClick still notifies adapter
            // directly.
            NativeAdsAdapter wrappedAdapter = NativeAdsAdapter.Builder.with(ConstantDataAds.facebookListAdPlacementId,  adapter)
                    .adInterval(AdGate.adInterval)
                    .gridLayoutManager(gridLayoutManager)
                    .build();

            recyclerView.setLayoutManager(gridLayoutManager);
            // Converts 5dp to pixels: on a screen with density 3.0, 5 * 3.0 gives 15 px of
            // spacing.
            int spaceInPixels = (int) (5 * getApplicationContext().getResources().getDisplayMetrics().density);
            recyclerView.addItemDecoration(new SpacesItemDecoration(spaceInPixels));
            recyclerView.setAdapter(wrappedAdapter);

            // imagePaths was just created, so this effectively checks for an empty folder.
            if (imagePaths!=null && imagePaths.size()>0){
                noDownloadedView.setVisibility(View.GONE);
            }
            else { noDownloadedView.setVisibility(View.VISIBLE);}
        }else {
            // When the folder is missing, the empty-state image and a toast appear, and
            // recyclerView gets no adapter or layout manager.
            noDownloadedView.setVisibility(View.VISIBLE);
            Toast.makeText(DownloadedGif.this,"No Image Downloaded Yet",Toast.LENGTH_SHORT).show();

        }
        }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();
        // Home closes the activity, and the call still falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and loads an AdMob interstitial and shows it from onAdLoaded. Load failures and close
     * events are ignored, and any exception while setting it up is swallowed, so a failed ad
     * simply never appears.
     */
    public void loadInterstitialAd(Context mContext, String adUnitId) {
        try {
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Declared final so the anonymous listener can capture it and call show().
            final InterstitialAd mInterstitialAd =
                    new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(adUnitId);
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * First step of the ad chain. On error it falls back to loadFacebookBanner in the same
     * nativeLayout, and on load it hands the ad to showNativeBannerAd.
     */
    private void loadNativeBannerAd() {

        // Create a native ad request
        nativeBannerAd = new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);

        // Create a native ad listener
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load, fall back to a banner
              loadFacebookBanner(nativeLayout,DownloadedGif.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                showNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }
    /**
     * Inflates fb_banner_ad_layout into nativeLayout and fills it from the ad's metadata. Each
     * call adds another inflated view without removing earlier ones.
     */
    private void showNativeBannerAd(NativeBannerAd adToShow) {
        // Unregister any views previously bound to the ad
        adToShow.unregisterView();

        adHolder = nativeLayout;
        nativeAdView =
                (LinearLayout)
                        LayoutInflater.from(this)
                                .inflate(R.layout.fb_banner_ad_layout, adHolder, false);
        adHolder.addView(nativeAdView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, adToShow, true);
        // Index 0 puts the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(adToShow.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(adToShow.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(adToShow.getAdvertiserName());
        nativeAdSocialContext.setText(adToShow.getAdSocialContext());
        sponsoredLabel.setText(adToShow.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button react to clicks; the icon view is passed separately as the
        // ad's icon.
        adToShow.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
    }

    /**
     * Last fallback in the chain: adds a standard AdMob banner to the container and makes the
     * container visible once it loads. Failures are ignored.
     */
    public void loadAdMobBanner(final RelativeLayout relativeLayout,  Context mContext, String adUnitId) {
        final AdView adView = new AdView(mContext);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adView.loadAd(adRequest);
        relativeLayout.addView(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                relativeLayout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

    }

    public void loadFacebookBanner(final RelativeLayout relativeLayout, Context mContext) {
        try {
            // trim() removes surrounding whitespace from the configured placement ID; the banner
            // is the fixed 50dp-high size.
            final com.facebook.ads.AdView bannerAdView = new com.facebook.ads.AdView(mContext, ConstantDataAds.facebookBannerPlacementId.trim(), AdSize.BANNER_HEIGHT_50);
            // Add the ad view to your activity layout
            relativeLayout.addView(bannerAdView);
            // Request an ad
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                   // A Facebook banner failure falls through to AdMob in the same container, using
                   // the context field rather than mContext.
                   loadAdMobBanner(relativeLayout,context,ConstantDataAds.admobBannerUnitId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Any exception while creating or loading the banner is swallowed, and no fallback
            // runs in that case.
            bannerAdView.loadAd();
        } catch (Exception ignored) { }
    }





    @Override
    public void onClick(View v) {
            // Every branch casts the view's tag to int as a position into imagePaths. A missing
            // tag or a stale index throws inside the try and is silently swallowed.
            switch (v.getId()) {
                case R.id.whatsapp_download:
                    try {
                        int position = (int) v.getTag();
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws. The content URI together with
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file.
                        Uri uri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", new File(imagePaths.get(position)));
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // setPackage limits delivery to WhatsApp. If it is absent, startActivity
                        // throws ActivityNotFoundException and a toast says so.
                        share.setPackage("com.whatsapp");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(share);
                        }
                        catch (ActivityNotFoundException e){
                            Toast.makeText(context, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.download_share:
                    try {
                        int position = (int) v.getTag();
                        Uri uri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", new File(imagePaths.get(position)));
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, "share"));
                    } catch (Exception e) {
                    }

                    break;
                case R.id.dowload_delete:
                    try {
                        int position = (int) v.getTag();
                        Uri uri=Uri.fromFile(new File(imagePaths.get(position)));
                        File imageFile = new File(imagePaths.get(position));
                        // The list and adapter change only when the delete succeeds. For example,
                        // deleting position 2 of 5 removes that entry, calls notifyItemRemoved(2),
                        // then notifyItemRangeChanged(2, 4) so rows after it rebind with their
                        // shifted positions.
                        if (imageFile.exists() && imageFile.delete()) {
                            imagePaths.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, imagePaths.size());
                            if (imagePaths != null && imagePaths.size() > 0) {
                                noDownloadedView.setVisibility(View.GONE);
                            }
                            else { noDownloadedView.setVisibility(View.VISIBLE);}
                            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                        }
                        // The scan broadcast is sent even when the delete failed, asking the media
                        // store to refresh its entry for that path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(uri);
                        sendBroadcast(intent);
                    } catch (Exception e) {
                    }

                    break;

        }
    }
}
