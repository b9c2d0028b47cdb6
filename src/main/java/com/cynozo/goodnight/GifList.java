/*
 * Shows a swipeable pager of GIF items taken from the launching intent and lets the user download
 * the current GIF, share it, or hand it to an attach-data chooser such as a wallpaper picker.
 * Files go into an app-named folder on external storage and are named from the hash code of the
 * item's source path. Share and set-as reuse a file that already exists; otherwise they download
 * it first and launch the chooser from the completion callback. Every button reads the shared
 * currentPosition, which the page listener keeps updated. Ads fall back from a Facebook native
 * banner to a Facebook banner to a Google banner in one layout, and back press asks for an
 * interstitial.
 */
package com.cynozo.goodnight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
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
import com.cynozo.srickers.wastickerapps.ImageItem;
import com.cynozo.srickers.wastickerapps.ImagePagerAdapter;
import com.cynozo.srickers.wastickerapps.AdGate;
import com.cynozo.srickers.wastickerapps.FileDownloader;
import com.cynozo.srickers.wastickerapps.DownloadPriority;
import com.cynozo.srickers.wastickerapps.DownloadError;
import com.cynozo.srickers.wastickerapps.DownloadCompleteListener;
import com.cynozo.srickers.wastickerapps.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifList extends AppCompatActivity {

    /**
     * Replaced in onCreate by the list from the "listttt" extra; every button handler indexes it
     * with currentPosition, so that value must stay within 0..size-1.
     */
    ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    PagerAdapter adapter;
    ViewPager viewPager;
    ImageView downloadImage,shareImage,setAsImage,settingsImage;
    /**
     * Resolves to <external storage>/<app_name>/imgfolder; it is created with mkdirs only just
     * before a download, so it may not exist until the first one.
     */
    File imageFolder;
    /**
     * Shared by all click handlers and rewritten on each click, so it holds the name from the most
     * recent click rather than from any download still running.
     */
    String fileName;
    /**
     * True only when the target file already existed at click time; it gates the immediate chooser
     * launch that follows the existence check.
     */
    boolean fileReady;
    /**
     * Set to the target location before any download finishes, and set again inside completion
     * callbacks from their captured name.
     */
    File savedFile;
    Context context = this;
    /**
     * Page index read by download, share and set-as; seeded after setCurrentItem and then updated
     * from scroll callbacks.
     */
    int currentPosition;
    /**
     * Ad container for the native banner and for both banner fallbacks; hidden when ads are
     * disabled.
     */
    private RelativeLayout nativeLayout;
    private LinearLayout nativeAdView;
    private NativeBannerAd nativeBannerAd;
    private RelativeLayout adContainer;
    TextView titleText,countText;
    ImageView backImage;
    /**
     * Stays null when ads are disabled or construction threw; showInterstitial treats null the
     * same as not loaded.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_image_list);
        getSupportActionBar().hide();
        // The update prompt depends only on a static flag in MainActivity, so it can appear before
        // any view in this screen is bound.
        if (MainActivity.isUpdateAvailable)
        {
            MainActivity.showAppUpdateDialog(context);

        }
        backImage = (ImageView)findViewById(R.id.backimg);
        countText = (TextView)findViewById(R.id.textcount);
        titleText = (TextView)findViewById(R.id.titlename);
        settingsImage = (ImageView)findViewById(R.id.setimg);
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdGate.openSettings(context);
            }
        });
        // The shared header layout has a counter, a back arrow and a title; this screen hides the
        // counter and shows the back arrow.
        countText.setVisibility(View.GONE);
        backImage.setVisibility(View.VISIBLE);
        backImage.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        titleText.setText(getResources().getString(R.string.app_name));

        backImage.setOnClickListener(
                new ImageView.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        onBackPressed();
                    }
                });
        // Both branches look up native_layout because every ad path adds its view there; when ads
        // are off it is simply hidden.
        if (AdGate.isAdEnabled(context)) {
            nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);
            loadFacebookInterstitial(context);
            loadNativeBannerAd();
        } else {
            nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);
            nativeLayout.setVisibility(View.GONE);
        }


        Toast.makeText(context, "Double Tap To Zoom", Toast.LENGTH_SHORT).show();
        viewPager = (ViewPager)findViewById(R.id.viewpager_imagelist);
        // getExtras() must not be null here; a missing "current_position" key yields 0 from
        // Bundle.getInt, so the pager opens on the first item.
        int pos = getIntent().getExtras().getInt("current_position");
        // Unchecked cast: the caller must put a Serializable ArrayList of ImageItem under this
        // key, or the first items.get call fails.
        items = (ArrayList<ImageItem>) getIntent().getSerializableExtra("listttt");
        downloadImage = (ImageView)findViewById(R.id.download_image);
        shareImage = (ImageView)findViewById(R.id.share_image);
        setAsImage = (ImageView)findViewById(R.id.set_as_image);
        imageFolder = new File(Environment.getExternalStorageDirectory(),
                getResources().getString(R.string.app_name)+File.separator +"imgfolder");
        // Given the application context, so the adapter does not hold a reference to this
        // activity.
        adapter = new ImagePagerAdapter(getApplicationContext(), items);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);

        // Read back from the pager so the buttons have a valid index even if the user never
        // swipes.
        currentPosition = viewPager.getCurrentItem();


        // Track the page currently shown while scrolling
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                 // position is the leftmost page being shown, so the value changes continuously
                 // during a drag and settles on the final page when scrolling stops.
                 currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setAsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Local files are keyed by the source URL, so the same page index of another list
                // does not reuse this list's file.
                fileName = "Image"+items.get(currentPosition).getPath().hashCode()+".gif";
                // Reset on every click so a true value left by an earlier click cannot launch the
                // chooser for a file that is not there yet.
                fileReady = false;

                Toast.makeText(getApplicationContext(),"Setting As Wallpaper .... ",Toast.LENGTH_SHORT).show();

                File file =new File(imageFolder, fileName);
                // savedFile already points at the target, so the immediate launch below works when
                // the file existed.
                savedFile = new File(imageFolder, fileName);
                if (file.exists()) {
                     fileReady = true;
                   } else {

                         // Only spaces are percent-encoded; for "my gif.gif" the URL becomes
                         // "my%20gif.gif", and other characters pass through unchanged.
                         String path =  items.get(currentPosition).getPath().replaceAll(" ", "%20");
                         // Hashes the raw path, not the encoded one, so the name matches the
                         // existence check above; String.hashCode can be negative, giving names
                         // like "Image-12345.gif".
                         String name = "Image"+items.get(currentPosition).getPath().hashCode()+".gif";

                           fileName = name;
                          if (!imageFolder.exists()) {
                                 imageFolder.mkdirs();
                              }
                          // Asynchronous: this call returns at once with fileReady still false, so
                          // only the completion listener below opens the chooser for a fresh
                          // download.
                          FileDownloader
                                  .create(path,
                                          imageFolder.getAbsolutePath(),
                                          fileName)
                                  .setTag("downloadTest")
                                  .setPriority(DownloadPriority.MEDIUM)
                                  .build()
                                  .setProgressListener(new DownloadProgressListener() {
                                      @Override
                                      public void onProgress(long downloadedBytes, long totalBytes) {

                                      }
                                 }).setCompleteListener(new DownloadCompleteListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Rebuilt from the captured name instead of reading the field,
                                // because another click may have changed savedFile while this
                                // download was running.
                                savedFile = new File(imageFolder, name);

                                // FileProvider only builds a content URI for files under paths
                                // configured for this authority; it throws otherwise, and this
                                // callback has no catch.
                                Uri uri = FileProvider.getUriForFile(context,"com.cynozo.goodnight.provider", savedFile);
                                // ACTION_ATTACH_DATA asks other apps to take the data for a use
                                // such as wallpaper or contact photo; the chooser lists those
                                // apps.
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The type comes from the file extension, for example
                                // "Image123.gif" gives "image/gif".
                                intent.setDataAndType(uri, getMimeType(savedFile.getAbsolutePath()));
                                // Without this grant the receiving app could not open the content
                                // URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Set as:"));



                           }

                            @Override
                            public void onDownloadError(DownloadError error) {
                                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                            }
                    });

                }

                // Reached on every click but acts only when the file already existed; any
                // exception, such as one from getUriForFile or startActivity, is caught and
                // dropped without a message.
                try {
                    if (fileReady) {
                        Uri uri = FileProvider.getUriForFile(context,"com.cynozo.goodnight.provider", savedFile);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.addCategory(Intent.CATEGORY_DEFAULT);

                        intent.setDataAndType(uri, getMimeType(savedFile.getAbsolutePath()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Set as:"));

                    }
                } catch (Exception e) {}

            }

        });

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike share and set-as, download does not check for an existing file, so each
                // tap fetches the GIF again under the same name.
                String path =  items.get(currentPosition).getPath().replaceAll(" ", "%20");

                 // Receives the target path at once, before the download has finished.
                 savedFile = downloadGif(path);


            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same source-based naming and reuse rule as set-as.
                fileName = "Image"+items.get(currentPosition).getPath().hashCode()+".gif";
                // Reset so an earlier click's state cannot trigger the immediate share below.
                fileReady = false;

                Toast.makeText(getApplicationContext(),"Sharing Gif ..... ",Toast.LENGTH_SHORT).show();

                File file =new File(imageFolder, fileName);
                savedFile = new File(imageFolder, fileName);
                // An existing file is shared straight away through the block that follows, with no
                // download.
                if (file.exists()) {
                    fileReady = true;
                } else {

                    String path =  items.get(currentPosition).getPath().replaceAll(" ", "%20");
                    String name = "Image"+items.get(currentPosition).getPath().hashCode()+".gif";

                    fileName = name;
                    if (!imageFolder.exists()) {
                        imageFolder.mkdirs();
                    }
                    // Runs the same asynchronous download as set-as; the share chooser opens from
                    // onDownloadComplete.
                    FileDownloader
                            .create(path,
                                    imageFolder.getAbsolutePath(),
                                    fileName)
                            .setTag("downloadTest")
                            .setPriority(DownloadPriority.MEDIUM)
                            .build()
                            .setProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long downloadedBytes, long totalBytes) {

                                }
                            })
                            .setCompleteListener(new DownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // Built from the captured name so this callback shares its own
                                    // file even if another click has changed the fields.
                                    savedFile = new File(imageFolder, name);


                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    Uri gifUri = FileProvider.getUriForFile(context,
                                            "com.cynozo.goodnight.provider", savedFile);
                                    // The type is set directly as image/gif rather than through
                                    // getMimeType, since these files always get the .gif suffix.
                                    shareIntent.setType("image/gif");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, gifUri);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(shareIntent, "Share Image File"));

                                }
                                @Override
                                public void onDownloadError(DownloadError error) {
                                    Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                // Handles the case where the file already existed; failures are caught and
                // ignored.
                try {
                    if (fileReady) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri gifUri = FileProvider.getUriForFile(context,
                                "com.cynozo.goodnight.provider", savedFile);
                        shareIntent.setType("image/gif");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, gifUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "Share Image File"));

                    }
                }catch (Exception e){ }

            }
        });
    }

    /**
     * Starts an asynchronous download of path into imageFolder under the current item's name.
     * The returned File is only the target location. It exists once the completion listener has
     * run, so callers must not read it straight away.
     */
    private File downloadGif(String path) {
        // A one-element array lets the anonymous listener assign to this local, which must be
        // effectively final.
        final File[] file = {null};
        // The name comes from the item at currentPosition when this runs, not from the path
        // argument; callers pass the encoded path of that same item, so the two match.
        fileName = "Image" + items.get(currentPosition).getPath().hashCode() + ".gif";
        // The local copy is what the callback captures, so later changes to the fileName field do
        // not change the name it reports.
        final String name = fileName;
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        Toast.makeText(getApplicationContext(),"Downloading Gif ..... ",Toast.LENGTH_SHORT).show();

        FileDownloader
                .create(path, imageFolder.getAbsolutePath(),
                        fileName)
                .setTag("downloadTest")
                .setPriority(DownloadPriority.MEDIUM)
                .build()
                .setProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long downloadedBytes, long totalBytes) {

                    }
                })
                .setCompleteListener(new DownloadCompleteListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Filled only on completion and used only in the saved-location toast; the
                        // method has returned long before this runs.
                        file[0] =new File(imageFolder, name);

                        Toast.makeText(GifList.this.getApplicationContext(),
                                "Gif SAVED at "+file[0].getAbsolutePath(),
                                Toast.LENGTH_LONG).show();

                    }
                    @Override
                    public void onDownloadError(DownloadError error) {
                        Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });




        // Returned whatever happens to the download, including a later onDownloadError.
        return new File(imageFolder, fileName);
    }

    /**
     * Maps a path to a MIME type by its extension, for example ".../Image123.gif" gives "gif" and
     * then "image/gif". An unknown extension yields null, and the intent then carries no type.
     */
    private String getMimeType(String path) {

        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {

            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }
    /**
     * Requests a Facebook native banner for nativeLayout. onAdLoaded fills the layout through
     * showNativeBannerAd, and onError starts the banner fallback chain in the same layout.
     */
    private void loadNativeBannerAd() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load, fall back to a banner
                loadFacebookBanner(nativeLayout,context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed

                // Ignore callbacks for an ad other than the current one
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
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
     * Inflates fb_banner_ad_layout into nativeLayout, fills its views from the ad's metadata, and
     * registers the views for clicks; called only after the ad has loaded.
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Clears any earlier registration before registerViewForInteraction runs again at the end
        // of this method.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        adContainer = nativeLayout;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdView);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // Index 0 places the AdChoices view first inside its container.
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action button are clickable; the icon view is passed
        // separately to registerViewForInteraction.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
    }
    /**
     * Adds a Google banner to the container straight away and makes the container visible only
     * when the banner loads; a failed load changes nothing.
     */
    public void loadGoogleBanner(final RelativeLayout container, Context context, String admobBannerUnitId) {

        AdView adView  = new AdView(context);

        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

        adView.setAdUnitId(admobBannerUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        container.addView(adView);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {


            }
            @Override
            public void onAdLoaded() {

                container.setVisibility(View.VISIBLE);

                // The superclass handler is called after the container has been shown.
                super.onAdLoaded();

            }

        });

    }
    /**
     * Second step of the banner chain: a Facebook banner in the same container, with a Google
     * banner as the last fallback on error. An exception thrown while setting up is caught, and
     * then no fallback runs.
     */
    public void loadFacebookBanner(final RelativeLayout container,
                                   Context context )
    {

        // Instantiate an AdView object.
        try {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, ConstantDataAds.facebookBannerPlacementId.trim(), AdSize.BANNER_HEIGHT_50);
            container.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to a Google banner
                    loadGoogleBanner(container, GifList.this.context, ConstantDataAds.admobBannerUnitId);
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
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Preloads a Facebook interstitial so it is ready when the user presses back. Its callbacks do
     * nothing; on a load error the object stays assigned but reports not loaded.
     */
    public void loadFacebookInterstitial(Context context) {

        // Instantiate an InterstitialAd object.
        try
        {
            interstitialAd = new InterstitialAd(context, ConstantDataAds.facebookInterstitialPlacementId.trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {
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
            });
            interstitialAd.loadAd();
        }
        catch (Exception e)
        {

        }

    }
    /**
     * Shows the preloaded Facebook interstitial if it is ready; otherwise it asks for a new Google
     * interstitial, which shows itself once loaded, so the ad may appear after a delay.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {  // Show the ad if it's ready
            interstitialAd.show();
        }
        else {
            // Also reached when ads are disabled, because interstitialAd is then null.
            loadGoogleInterstitial(context, ConstantDataAds.admobInterstitialUnitId);
        }
    }

    /**
     * Builds a new Google interstitial on every call; it is held only in this local and by its own
     * listener.
     */
    public void loadGoogleInterstitial(Context context, String admobInterstitialUnitId) {

        try
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            final com.google.android.gms.ads.InterstitialAd googleInterstitial =new com.google.android.gms.ads.InterstitialAd(context);

            googleInterstitial.setAdUnitId(admobInterstitialUnitId);

            // The listener is attached after loadAd; the code relies on the load callback arriving
            // later on the main thread, after this method returns.
            googleInterstitial.loadAd(adRequest);

            // Show the interstitial as soon as it has loaded
            googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLoaded() {

                    // Shown straight from the load callback, so no field needs to keep it.
                    googleInterstitial.show();

                }

            });
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the interstitial is shown or
        // requested.
        super.onBackPressed();

        // Called on every back press, whether or not the ad gate is on.
        showInterstitial();
    }
}
