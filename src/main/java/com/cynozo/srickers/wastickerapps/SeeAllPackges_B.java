/*
 * Shows a four-column grid of sticker packs for one category. The list comes from that category's
 * server response cached in the local sticker database, or is fetched by StickerJsonTask when no
 * cached row exists. PackAdapter displays the parsed list and also stores it into the shared packs
 * field. A row tap records clickedPosition and either opens DownloadingData_B at once or shows an
 * interstitial first, and openDownloadActivity later reads packs and clickedPosition to build its
 * intent. Banner slots fall back in a chain: native banner, then Facebook banner, then AdMob
 * banner; interstitials try Facebook first, then AdMob.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.Data;
import com.cynozo.srickers.model.GetData;
import com.cynozo.srickers.model.WAStickerPack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SeeAllPackges_B extends AppCompatActivity {
    Context context = this;
    StickerDatabase database;
    ProgressBar progressBar;
    LinearLayout nativeAdContainer;
    /**
     * Set to true when the launching intent's "name" extra equals "Banner"; the title then comes
     * from a different extra.
     */
    boolean bannerMode;
    /**
     * Index into packs of the last tapped row; written by the row click listener and read by
     * openDownloadActivity, including from ad-close callbacks that fire later.
     */
    int clickedPosition;
    InterstitialAd interstitialAd;
    /**
     * Holds the list the grid currently shows; PackAdapter's constructor assigns it, so it is null
     * until an adapter has been created.
     */
    ArrayList<Data> packs;
    RecyclerView stickerList;
    private Toolbar toolbar;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeAdLayout, adLayout, bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);
        // Portrait is forced only below API level 26; on newer devices the orientation is left as
        // otherwise configured.
        if (android.os.Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Passing 0, 0 suppresses the enter and exit transition animations.
        overridePendingTransition(0, 0);
        progressBar = (ProgressBar) findViewById(R.id.progress_see_all);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        LinearLayout telegramContainer = findViewById(R.id.telegram_container);
        loadTelegramWebView(telegramContainer);

        loadInterstitialAd(context);

        // Both branches look up the same view, so nativeAdLayout is non-null afterwards; the
        // connectivity check below runs later and sets this container's visibility again, so its
        // result is what finally applies.
        if (AdGate.isAdEnabled(context)) {
            nativeAdLayout = findViewById(R.id.native_ad_container);
            loadNativeBannerAd();
        } else {
            nativeAdLayout = findViewById(R.id.native_ad_container);
            nativeAdLayout.setVisibility(View.GONE);
        }

        database = new StickerDatabase(this);

        if (NetworkUtil.isNetworkConnected(SeeAllPackges_B.this)) {
            if (nativeAdContainer.getVisibility() == View.GONE) {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
            nativeAdContainer.setVisibility(View.VISIBLE);
        } else {
            nativeAdContainer.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_actionbar, null);

        TextView tv_title = (TextView) customView.findViewById(R.id.txt_title_ac);

        // The "name" extra must be present: if it is missing, getStringExtra returns null and
        // equals throws a NullPointerException.
        if (getIntent().getStringExtra("name").equals("Banner")) {
            bannerMode = true;
            tv_title.setText(getIntent().getStringExtra(""));
        } else {
            tv_title.setText(getIntent().getStringExtra("name"));
        }

        getSupportActionBar().setCustomView(customView);
        stickerList = (RecyclerView) findViewById(R.id.rcv_list);
        // Four columns per row.
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));
        String categoryId = getIntent().getStringExtra("cid");
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        // Each category's raw JSON response is cached in response_stickers under its id; if
        // several rows match, the loop keeps the last one's value.
        Cursor cr = readableDatabase.rawQuery("SELECT store_response FROM response_stickers WHERE id = ?",
                new String[]{categoryId});
        String storedResponse = null;
        if (cr.moveToFirst()) {
            do {
                storedResponse = cr.getString(cr.getColumnIndex("store_response"));
            } while (cr.moveToNext());

        }
        cr.close();
        readableDatabase.close();
        // When offline, the cached list is shown if there is one, otherwise the grid stays empty;
        // the spinner is hidden either way and a toast asks for a connection.
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (storedResponse != null) {
                GetData data = new Gson().fromJson(storedResponse, GetData.class);
                stickerList.setAdapter(new PackAdapter(this, data.result.stickers));
            }
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context, context.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        } else {
            // When online, a cached response is used as is, with no refresh from the server.
            if (storedResponse != null) {
                GetData data = new Gson().fromJson(storedResponse, GetData.class);
                stickerList.setAdapter(new PackAdapter(this, data.result.stickers));
                progressBar.setVisibility(View.GONE);
            } else if (storedResponse == null) {
                // With no cached row, the fetch runs with update flag "false", so onPostExecute
                // inserts a new row instead of updating one.
                StickerJsonTask task = new StickerJsonTask(this);
                task.execute(getIntent().getStringExtra("cid"), "false");
            } else {
                StickerJsonTask task = new StickerJsonTask(this);
                task.execute(getIntent().getStringExtra("cid"), "true");

            }
        }
    }

    /**
     * Adds a WebView 92 dp tall to the container and loads a page whose lang parameter is the
     * default locale, such as "en_US". The view starts fully transparent and fades in over 300 ms
     * once loading first reaches 100 percent. A load error makes it INVISIBLE, so it still takes
     * up its space. Every link tapped inside is handed to an external ACTION_VIEW activity and
     * never loads in the view itself.
     */
    private void loadTelegramWebView(LinearLayout containerLayout) {
        WebView webView = new WebView(this);
        String url = "https://stickers-banner.example/stickers_info/android?lang=" + Locale.getDefault().toString();
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Converts 92 dp to pixels: at density 2.0 this gives 184 px, and at 2.625 the product
        // 241.5 rounds to 242.
        int height = Math.round(92 * (getResources().getDisplayMetrics().density));
        containerLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        webView.setAlpha(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.INVISIBLE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Ensures the fade-in runs only once, because onProgressChanged can report 100 more
            // than once.
            boolean loaded = false;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100 && !loaded) {
                    loaded = true;
                    view.animate().alpha(1.0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String locPath = getFilesDir() + File.separator + "wasticker_stickers"
                + File.separator + "contents.json";
        File file = new File(locPath);
        if (file.exists()) {
            String fileSt = getFilesDir() + File.separator + "wasticker_stickers" + File.separator + "contents.json";
            try {
                NetworkUtil.cachedPacks = new Gson().fromJson(FileUtils.readFile(fileSt), WAStickerPack.class).stickerPacks;
            } catch (IOException e) {
                e.printStackTrace();
            }
            new StringBuilder().append("mWAStickerArray -------------->>>>  ").append(NetworkUtil.cachedPacks.size()).toString();
        }
    }

    /**
     * Creates and starts loading a Facebook interstitial. The listener's only action is in
     * onInterstitialDismissed, which opens the download screen for clickedPosition. Any exception
     * during setup is swallowed, which can leave interstitialAd null; showInterstitialAd handles
     * that case by falling back to AdMob.
     */
    public void loadInterstitialAd(Context context) {
        try {
            interstitialAd = new InterstitialAd(context, ConstantDataAds.facebookInterstitialPlacementId.toString().trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {         //Ad Displayed
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openDownloadActivity(); //Ad Dismissed
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }            //Ad Not Loaded

                @Override
                public void onAdLoaded(Ad ad) {            //Ad Loaded

                }

                @Override
                public void onAdClicked(Ad ad) {            //Ad Clicked

                }

                @Override
                public void onLoggingImpression(Ad ad) {    //Ad Impression
                }
            });
            interstitialAd.loadAd();           //Load Ad
        } catch (Exception e) {
        }
    }

    /**
     * If the Facebook ad is missing or not yet loaded, an AdMob interstitial is requested instead,
     * and its listener either shows it or opens the download screen. Otherwise a non-cancelable
     * "Loading .." dialog stays up for 2000 ms, then the ad is shown, and the download screen
     * opens from onInterstitialDismissed.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            loadInterstitialById(context, ConstantDataAds.admobInterstitialUnitId);
            return;
        }



            final Dialog dialog = new Dialog(context, R.style.progress_dialog);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tv = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
            tv.setText("Loading ..");
            dialog.setCancelable(false);
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        interstitialAd.show();

                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 2000);

    }
    /**
     * Builds a new AdMob interstitial on every call and shows it, behind the same 2-second
     * "Loading .." dialog, as soon as it loads. A load failure and a closed ad both call
     * openDownloadActivity, so the tap reaches the download screen either way.
     */
    public void loadInterstitialById(final Context context, String id) {
        try {
            final AdRequest request = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            admobInterstitial.setAdUnitId(id);
            admobInterstitial.loadAd(request);
            admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdLoaded() {


                    final Dialog dialog = new Dialog(context, R.style.progress_dialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView tv = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
                    tv.setText("Loading ..");
                    dialog.setCancelable(false);
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                admobInterstitial.show();
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    openDownloadActivity();
                }

                @Override
                public void onAdClosed() {
                    openDownloadActivity();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Starts DownloadingData_B with the tapped pack's title and id. Any exception, for example
     * packs still being null, is swallowed, and nothing opens.
     */
    private void openDownloadActivity() {
        try {
            Intent intent = new Intent(context, DownloadingData_B.class);
            intent.putExtra("title", packs.get(clickedPosition).title);
            intent.putExtra("id", packs.get(clickedPosition).id);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Requests a native banner. On success it is inflated into nativeAdLayout; on error the same
     * layout falls back to loadFacebookBanner.
     */
    private void loadNativeBannerAd() {

        nativeBannerAd = new NativeBannerAd(context, ConstantDataAds.facebookNativeBannerPlacementId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                loadFacebookBanner(nativeAdLayout, SeeAllPackges_B.this.context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one currently held in
                // nativeBannerAd.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateNativeBanner(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Inflates fb_banner_ad_layout into nativeAdLayout and fills it with the ad's advertiser name,
     * social context and sponsored label. unregisterView first releases any views from an earlier
     * registration of this ad. Only the title and the call-to-action button are registered as
     * clickable, and the icon view shows the ad's icon. When the ad has no call to action, the
     * button is made INVISIBLE, so it keeps its space.
     */
    private void inflateNativeBanner(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        bannerContainer = nativeAdLayout;
        LayoutInflater inflater = LayoutInflater.from(SeeAllPackges_B.this);
        adLayout = (LinearLayout) inflater.inflate(R.layout.fb_banner_ad_layout, bannerContainer, false);
        bannerContainer.addView(adLayout);
        //For AdChoices
        RelativeLayout adChoicesContainer =(RelativeLayout) adLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(SeeAllPackges_B.this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) adLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adLayout, nativeAdIconView, clickableViews);


    }

    /**
     * Adds a smart banner to the layout, which becomes visible only once an ad has loaded; a
     * failed load leaves the layout as it was.
     */
    public void loadGoogleBanner(final LinearLayout layout, Context context, String id) {
        AdView admobBanner = new AdView(context);
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobBanner.setAdUnitId(id);
        admobBanner.loadAd((new AdRequest.Builder()).build());
        layout.addView(admobBanner);
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

        });
    }

    /**
     * Adds a 50 dp high Facebook banner to the layout. On a load error, an AdMob banner is added
     * to the same layout as well, so the Facebook view remains in it. Setup exceptions are
     * swallowed.
     */
    public void loadFacebookBanner(final LinearLayout layout, Context context) {
        try {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context,
                    ConstantDataAds.facebookBannerPlacementId.toString().trim(), AdSize.BANNER_HEIGHT_50);
            layout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadGoogleBanner(layout, SeeAllPackges_B.this.context, ConstantDataAds.admobBannerUnitId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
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
        } catch (Exception e) {
        }
    }

    /**
     * Fetches a category's sticker JSON off the UI thread. params[0] is the category id; params[1]
     * is "true" to update the existing cache row, and any other value inserts a new one.
     * doInBackground returns the response body, "-1" when the POST throws, or null when building
     * the request throws. Only a result that is neither null nor "-1" is cached and displayed; on
     * failure the progress bar stays visible.
     */
    final class StickerJsonTask extends AsyncTask<String, String, String> {

        final SeeAllPackges_B activity;
        String fallbackText = "";
        String updateFlag = "";
        String categoryId = "";

        StickerJsonTask(SeeAllPackges_B activity) {
            this.activity = activity;
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected final String doInBackground(String... params) {
            try {
                categoryId = params[0];
                updateFlag = params[1];
                JSONObject jsonObject = RequestFactory.buildCheckRequestWithCid("1", "0", categoryId);
                try {
                    return HttpClient.postJson(StickerContentProvider.apiUrl, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "-1";
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("-1")) {
                // The raw response is stored before parsing, so the next launch for this category
                // reads it from the cache instead of fetching.
                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id", categoryId);
                values.put("store_response", result);
                if (updateFlag.equals("true")) {
                    writableDatabase.update("response_stickers", values, "id= ?", new String[]{categoryId});
                } else {
                    writableDatabase.insert("response_stickers", null, values);
                }
                GetData data = new Gson().fromJson(result, GetData.class);
                stickerList.setAdapter(new PackAdapter(activity, data.result.stickers));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds each Data entry to a grid row. The constructor also writes the list into the
     * activity's packs field, so click handling resolves positions against the list that is
     * displayed. A single CircularProgressDrawable serves as the Glide placeholder for every row.
     */
    final class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {

        final SeeAllPackges_B outerActivity;
        ArrayList<Data> items;
        CircularProgressDrawable loadingEffect;

        public PackAdapter(SeeAllPackges_B activity, ArrayList<Data> packList) {
            outerActivity = activity;
            items = packList;
            packs = packList;
            loadingEffect = new CircularProgressDrawable(outerActivity);
            loadingEffect.setStrokeWidth(5F);
            loadingEffect.setCenterRadius(55F);
        }

        public final int getItemCount() {
            // A null list yields zero rows instead of an exception.
            return items == null ? 0 : items.size();
        }

        /**
         * This method and bindItemHolder hold the work; the onCreateViewHolder and
         * onBindViewHolder overrides below only delegate to them.
         */
        public final PackViewHolder createItemHolder(ViewGroup viewgroup, int i) {
            return new PackViewHolder(LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.row_see_all_item, viewgroup, false));
        }

        public void bindItemHolder(PackViewHolder viewholder, final int position) {
            loadingEffect.start();
            // The row's label is built from stickerCount, for example "12 Stickers".
            viewholder.countView.setText(items.get(position).stickerCount + " Stickers");
            viewholder.titleView.setText(items.get(position).title);
            Glide.with(outerActivity).load(this.items.get(position).imageUrl)
                    .apply(new RequestOptions().placeholder(loadingEffect).diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewholder.previewImage);
            viewholder.layoutRow.setOnClickListener(new android.view.View.OnClickListener() {
                public final void onClick(View view) {
                    clickedPosition = position;
                    // With ads enabled, IntPrefs counts taps that opened the download screen
                    // directly. Once the count reaches IntPrefs.limit, the tap shows an
                    // interstitial and the count resets to 1. With a limit of 3, starting at 1:
                    // the first tap opens directly and sets 2, the second opens directly and sets
                    // 3, and the third shows an ad and resets to 1.
                    if (!AdGate.isAdEnabled(context)) {
                        openDownloadActivity();
                    } else if (IntPrefs.getCount(context) >= IntPrefs.limit) {
                        showInterstitialAd();
                        IntPrefs.setCount(context, 1);
                    } else {
                        openDownloadActivity();
                        IntPrefs.setCount(context, IntPrefs.getCount(context) + 1);
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(PackViewHolder viewHolder, int i) {
            bindItemHolder(viewHolder, i);
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }
    }

}
