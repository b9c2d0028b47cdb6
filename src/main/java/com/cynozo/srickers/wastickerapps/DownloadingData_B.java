/*
 * Shows one sticker pack, lets the user download its files into the app's private sticker folder,
 * records the pack in contents.json and then offers to add it through an external sticker intent.
 * onCreate looks up the intent's "id" extra in NetworkUtil.cachedPacks. On a match it shows the
 * local files through StickerImageAdapter and runs PackCheckTask. Otherwise FetchPackTask loads
 * the pack from the server, fills packData and stickerFileNames, and shows the download button.
 * That button starts DownloadStickersTask, which calls downloadSticker once per URL and then
 * splices a JSON entry into contents.json through insertPackEntry. One second later
 * ReloadPacksRunnable reloads all packs, which leads through FetchPacksTask and CheckInstalledTask
 * back to PackCheckTask, and PackCheckTask decides whether the add button stays visible. Ads fall
 * back from a native banner to a banner of the same network and then to an AdMob banner, all in
 * one container.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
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
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;
import com.cynozo.srickers.model.Data;
import com.cynozo.srickers.model.GetData;
import com.cynozo.srickers.model.Stickers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.json.JSONObject;

public class DownloadingData_B extends AppCompatActivity {
    /**
     * Filled only when the pack is found in NetworkUtil.cachedPacks; it then becomes the item list
     * of StickerImageAdapter.
     */
    ArrayList<Stickers> stickers = new ArrayList<>();
    private GridLayoutManager layoutManager;
    ProgressBar progressBar;
    TextView packNameView, authorView, packSizeView, percentView;
    private RecyclerView stickerList;
    private RemoteStickerAdapter stickerAdapter;
    private StickerImageAdapter packAdapter;
    /**
     * Stays 0 until a layout pass yields a different column count, so updateSpanCount ignores a
     * computed count of 0.
     */
    private int spanCount;
    WaveLoadingView progressWave;
    RelativeLayout addLayout, downloadLayout;
    /**
     * Replaced each time a check starts, so onPause can cancel only the most recent run.
     */
    private PackCheckTask packCheckTask;
    /**
     * Set only by FetchPackTask.showPack, so it stays null when the pack came from the local
     * cache.
     */
    GetData packData;
    private DownloadStickersTask downloadTask;
    /**
     * Both stay empty unless onCreate finds the pack in the cache; AddPackClickListener uses that
     * emptiness to choose between these values and packData.
     */
    String packId = "", packName = "";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adContainer;
    private RelativeLayout bannerContainer, nativeLayout;

    /**
     * A single instance registered on the sticker list in onCreate; it recomputes the column count
     * on every global layout pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutWidthListener(this);
    /**
     * Holds the tray URL first and then the sticker URLs, in that order. DownloadStickersTask
     * names each saved file after its index in this list.
     */
    List<String> stickerFileNames = new ArrayList<>();
    /**
     * Captured when the activity object is built. The anonymous callbacks and adapters use it
     * where `this` would refer to another object.
     */
    Context context = this;

    /**
     * Acts only when the count differs from the current one, so repeated layout passes with the
     * same width cost nothing. Both adapters are notified because either one may be attached,
     * depending on whether the pack came from the cache or from the server.
     */
    static void updateSpanCount(DownloadingData_B downloadingData, int count) {
        if (downloadingData.spanCount != count) {
            downloadingData.layoutManager.setSpanCount(count);
            downloadingData.spanCount = count;
            if (downloadingData.stickerAdapter != null) {
                downloadingData.stickerAdapter.notifyDataSetChanged();
            }
            if (downloadingData.packAdapter != null) {
                downloadingData.packAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The download button is hidden in both cases; the add button is shown only when the pack
     * check returned false.
     */
    static void updateAddVisibility(DownloadingData_B downloadingData, Boolean added) {
        downloadingData.downloadLayout.setVisibility(View.GONE);
        if (added) {
            downloadingData.addLayout.setVisibility(View.GONE);
        } else {
            downloadingData.addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 200 is the value onActivityResult matches when the result comes back. If no app
     * handles the action, the ActivityNotFoundException becomes an error toast instead of a crash.
     */
    static void addToWhatsApp(DownloadingData_B downloadingData, String packName, String identifier) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.CONTENT_AUTHORITY);
        intent.putExtra("sticker_pack_name", packName);
        try {
            downloadingData.startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(downloadingData, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rewrites the whole file in place. It reads every line and joins them with the platform line
     * separator, removes the final separator character, and inserts the entry three characters
     * before the end. It then writes the file back, signals the content provider, and schedules a
     * pack reload on the main thread one second later.
     */
    public final void insertPackEntry(String contentsPath, String entry) {
        String ls;
        StringBuilder stringBuilder;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(contentsPath));
            stringBuilder = new StringBuilder();
            // Appending a separator after every line, including the last, is why exactly one
            // trailing character is removed below.
            ls = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
            // An empty file leaves an empty builder, and this call then throws
            // StringIndexOutOfBoundsException, which the IOException handler does not catch.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            // The insert point is length minus 3. For a 100-character builder the entry lands at
            // index 97, and the last three characters stay after it. The entry starts with a
            // comma, so it joins as a follow-on element after whatever precedes that point.
            reader.close();
            // place the new pack just before the closing brackets of the pack list
            stringBuilder.insert(stringBuilder.length() - 3, entry);
            BufferedWriter bufferedWriter;
            bufferedWriter = new BufferedWriter(new FileWriter(new File(contentsPath)));
            try {
                bufferedWriter.write(stringBuilder.toString());
                bufferedWriter.close();
                // Calls the provider's insert on its authority URI with no values, after the new
                // file content has been flushed and closed.
                getContentResolver().insert(StickerContentProvider.authorityUri, null);

                // The Handler is bound to the calling thread's looper; this runs from
                // onPostExecute on the main thread, so the reload is posted to the UI thread.
                Handler handler = new Handler();
                Runnable runnable = new ReloadPacksRunnable(this);
                // The 1000 ms delay runs ReloadPacksRunnable, which starts FetchPacksTask so the
                // loaded-pack list is rebuilt from the updated file.
                handler.postDelayed(runnable, 1000);


                // Swaps the download button for the add button right away, without waiting for the
                // reload.
                addLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            } catch (Throwable th) {
                try {
                    bufferedWriter.close();
                    throw th;
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The appended
     * separator keeps a sibling such as "stickers2" from passing as inside "stickers". For
     * example, folderName "../other" resolves outside the sticker root and returns false. The base
     * folder itself also returns false, and a failure to resolve either path counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves one URL to files/wasticker_stickers/<folderName>/<fileName> and reports success. An
     * existing target file counts as done without any network call. A path that escapes its
     * folder, a failed connection or a short body returns false. On a failure after the output
     * file was opened, the partial file is deleted so a later retry downloads it again.
     */
    public final boolean downloadSticker(String fileUrl, String fileName, String folderName) {
        Exception e;
        URL url;
        File rootDir;
        File packDir;
        File targetFile;
        HttpURLConnection httpURLConnection;
        InputStream inputStream;
        FileOutputStream fileOutputStream;
        long expectedLength;
        try {
            url = new URL(fileUrl);
            // The root sits in the app's internal files directory, the same root that
            // writeContentsJson, insertPackEntry and both adapters build their paths from.
            rootDir = new File(getFilesDir().toString(), "wasticker_stickers");
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }
            // folderName is the pack identifier, which comes from the server or the intent, so it
            // is checked against the root before any directory is made.
            packDir = new File(rootDir, folderName);
            if (!isInsideFolder(rootDir, packDir)) {
                return false;
            }
            if (!packDir.exists()) {
                packDir.mkdir();
            }
            // The file name is checked against the pack folder the same way, so a name containing
            // separators or ".." cannot place the file elsewhere.
            targetFile = new File(packDir, fileName);
            if (!isInsideFolder(packDir, targetFile)) {
                return false;
            }
            // Returning early here is what lets a repeated download skip files that already
            // finished in an earlier run.
            if (targetFile.exists()) {
                return true;
            }
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            // This is -1 when the server sends no length, and the length check after the copy is
            // skipped in that case.
            expectedLength = httpURLConnection.getContentLengthLong();
            // Any status other than 200 leaves the stream null. The first read then throws
            // NullPointerException, which the catch below turns into a deleted file and false.
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                inputStream = null;
            }
            // Opening the stream creates an empty target file, so every later failure path has to
            // delete it.
            fileOutputStream = new FileOutputStream(targetFile);
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }
        try {
            // read(byte[]) blocks until at least one byte arrives and returns -1 at end of stream,
            // so any result that is not positive is treated as the end.
            byte[] buffer = new byte[64000];
            long written = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                    written += read;
                } else {
                    fileOutputStream.close();
                    // a connection closed early just ends the stream: check the length the server gave
                    if (expectedLength >= 0 && written != expectedLength) {
                        // For example, a server that announced 5000 bytes but delivered 4200 lands
                        // here. The catch deletes the file and the method returns false.
                        throw new IOException("got " + written + " of " + expectedLength + " bytes");
                    }
                    return true;
                }
            }
        } catch (Exception e4) {
            e = e4;
        } finally {
            // Runs on success as well, before the true result is returned, so the connection is
            // released on every path through the copy loop.
            httpURLConnection.disconnect();
        }

        // The failure path only: close the partial output, ignore a close error, and remove the
        // file so it is not mistaken for a finished download.
        e.printStackTrace();
        try {
            fileOutputStream.close();
        } catch (IOException e5) {
        }
        targetFile.delete();
        return false;

    }


    /**
     * Sends the add intent for whichever pack this screen shows, using the cached identifiers when
     * onCreate found the pack locally.
     */
    final class AddPackClickListener implements View.OnClickListener {
        final DownloadingData_B downloadingData;

        AddPackClickListener(DownloadingData_B downloadingData) {
            this.downloadingData = downloadingData;
        }

        /**
         * An empty packId means the pack was fetched from the server, so its name and identifier
         * come from packData. Tapping before that fetch has filled packData throws a
         * NullPointerException here.
         */
        public final void onClick(View view) {
            if (this.downloadingData.packId.equals("")) {
                DownloadingData_B.addToWhatsApp(this.downloadingData, this.downloadingData.packData.result.info.name, this.downloadingData.packData.result.info.identifier);
                return;
            }
            DownloadingData_B.addToWhatsApp(this.downloadingData, this.downloadingData.packName, this.downloadingData.packId);
        }
    }

    /**
     * Starts the bulk download of every URL in stickerFileNames into a folder named after the pack
     * identifier.
     */
    final class DownloadPackClickListener implements View.OnClickListener {
        final DownloadingData_B downloadingData;

        DownloadPackClickListener(DownloadingData_B downloadingData) {
            this.downloadingData = downloadingData;
        }

        public final void onClick(View view) {
            // Blocks double taps while the task runs; writeContentsJson makes downloadLayout
            // clickable again. With an empty URL list nothing starts, and the view stays
            // unclickable.
            view.setClickable(false);
            if (this.downloadingData.stickerFileNames.size() != 0) {
                this.downloadingData.downloadTask = new DownloadStickersTask(this.downloadingData, this.downloadingData.stickerFileNames);
                // The three values are read by downloadAll in this order: index 0 is the
                // identifier, 1 the name and 2 the publisher.
                this.downloadingData.downloadTask.execute(new String[]{this.downloadingData.packData.result.info.identifier, this.downloadingData.packData.result.info.name, this.downloadingData.packData.result.info.publisher});
            }
        }
    }

    /**
     * Handles the reply to the add intent sent with request code 200. Only a RESULT_OK reply
     * carrying data is processed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            this.packCheckTask = new PackCheckTask(this);
            // Re-runs the whitelist check so the add button hides once the pack is accepted. The
            // id comes from the launching intent, not from packData.
            this.packCheckTask.execute(new String[]{getIntent().getStringExtra("id")});
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                // Every extra key is scanned; if both marker keys are present, the one iterated
                // last decides the result.
                Set set = bundle.keySet();
                Iterator it = set.iterator();
                int addResult = 0;
                while (it.hasNext()) {
                    String next = (String) it.next();
                    if (next.equals("add_successful")) {
                        addResult = 1;
                    } else if (next.equals("already_added")) {
                        addResult = 2;
                    }
                }
                if (addResult == 1) {
                    // A new addition shows the dialog after 3500 ms. The call is wrapped in a try
                    // because the activity may be gone by then.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            try {
                                StickerPackAdderActivity.showWhatsAppDialog(context);
                            } catch (Exception e) {
                            }
                        }
                    }, 3500);
                } else if (addResult == 2) {
                    // An already added pack shows the dialog immediately, without the delay.
                    StickerPackAdderActivity.showWhatsAppDialog(context);
                }
            }
        }
    }

    /**
     * Order matters here: views are looked up and listeners attached before the cache lookup,
     * because both branches below write into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details2);
        // Below API level 26 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Passing 0 for both animations suppresses the transition animation when this screen
        // opens.
        this.overridePendingTransition(0, 0);

        if (MainActivity.isUpdateAvailable) {
            MainActivity.showAppUpdateDialog(context);
        }

        // native_layout is looked up in both branches because the ad fallbacks later add their
        // views to the same container.
        if (AdGate.isAdEnabled(context)) {
            nativeLayout = findViewById(R.id.native_layout);
            loadNativeAd();
        } else {
            nativeLayout = findViewById(R.id.native_layout);
            nativeLayout.setVisibility(View.GONE);
        }

        // MODENATIVE flips between "1" and "2" on each visit, but only when the device is online,
        // adStatus is "1" and adType is "3".
        prefs = getSharedPreferences("HOME", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (NetworkUtil.isNetworkConnected(this)) {
            if (NetworkUtil.adStatus.equals("1")) {
                if (!NetworkUtil.adType.equals("1")) {
                    if (!NetworkUtil.adType.equals("2")) {
                        if (NetworkUtil.adType.equals("3")) {
                            // alternate the native ad mode on each visit
                            if (prefs.getString("MODENATIVE", "1").equals("1")) {
                                prefsEditor.putString("MODENATIVE", "2");
                            } else {
                                prefsEditor.putString("MODENATIVE", "1");
                            }
                            prefsEditor.apply();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        // Starts with a single column; LayoutWidthListener raises the count once the list has a
        // measured width.
        this.layoutManager = new GridLayoutManager(this, 1);
        this.stickerList = findViewById(R.id.sticker_list);
        this.stickerList.setLayoutManager(this.layoutManager);
        this.stickerList.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.progressBar = findViewById(R.id.progress_download);
        this.packNameView = findViewById(R.id.pack_name);
        this.authorView = findViewById(R.id.author);
        this.packSizeView = findViewById(R.id.pack_size);
        this.percentView = findViewById(R.id.txt_per);
        this.progressWave = findViewById(R.id.progress_1);
        this.progressWave.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        this.progressWave.setCenterTitleColor(getResources().getColor(R.color.colorPrimary));
        this.progressWave.setBottomTitleColor(getResources().getColor(R.color.colorPrimary));
        this.progressWave.setCenterTitle("Download");
        this.progressWave.setCenterTitleSize(11.0f);
        this.progressWave.setBottomTitle("Now");
        this.progressWave.setBottomTitleSize(14.0f);
        this.progressWave.setProgressValue(0);
        this.progressWave.setBorderWidth(5.0f);
        this.progressWave.setAmplitudeRatio(60);
        this.progressWave.setWaveColor(getResources().getColor(R.color.colorPrimary));
        this.progressWave.setBorderColor(getResources().getColor(R.color.colorPrimary));
        this.progressWave.setAnimDuration(5000);
        this.downloadLayout = findViewById(R.id.layout_download);
        this.addLayout = findViewById(R.id.layout_add);
        // The listeners go on the layouts, and these are the same views whose visibility the tasks
        // toggle.
        findViewById(R.id.layout_download).setOnClickListener(new DownloadPackClickListener(this));
        findViewById(R.id.layout_add).setOnClickListener(new AddPackClickListener(this));
        this.packNameView.setText(getIntent().getStringExtra("title"));
        // Linear search by identifier; the first pack whose identifier equals the "id" extra wins,
        // and the loop stops there.
        boolean found = false;
        for (int i = 0; i < NetworkUtil.cachedPacks.size(); i++) {
            if (NetworkUtil.cachedPacks.get(i).identifier.equals(getIntent().getStringExtra("id"))) {
                this.packId = NetworkUtil.cachedPacks.get(i).identifier;
                this.packName = NetworkUtil.cachedPacks.get(i).name;
                this.authorView.setText(NetworkUtil.cachedPacks.get(i).publisher);
                this.packSizeView.setText(NetworkUtil.cachedPacks.get(i).stickers.size() + " Stickers");
                // The tray image is read from the local pack folder,
                // files/wasticker_stickers/<identifier>/<trayImageFile>, not from a URL.
                Glide.with(this).load(getFilesDir() + File.separator + "wasticker_stickers" + File.separator + NetworkUtil.cachedPacks.get(i).identifier + File.separator + NetworkUtil.cachedPacks.get(i).trayImageFile).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into((ImageView) findViewById(R.id.tray_image));
                this.stickers = NetworkUtil.cachedPacks.get(i).stickers;
                found = true;
                break;
            }
        }
        // A cached pack needs no download, so the spinner is hidden, the whitelist check decides
        // between the add button and nothing, and stickers are shown from disk.
        if (found) {
            this.progressBar.setVisibility(View.GONE);
            this.packCheckTask = new PackCheckTask(this);
            this.packCheckTask.execute(new String[]{getIntent().getStringExtra("id")});
            this.packAdapter = new StickerImageAdapter(this, this.stickers, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), getIntent().getStringExtra("id"), getFilesDir() + File.separator + "wasticker_stickers");
            this.stickerList.setAdapter(this.packAdapter);
        } else if (NetworkUtil.isNetworkConnected(this)) {
            // Without a cached copy, the pack details are fetched from the server; the download
            // button appears only after that fetch succeeds.
            new FetchPackTask(this).execute(new String[]{getIntent().getStringExtra("id")});
        } else {
            Toast.makeText(this, "Sorry No Internet Connection Found...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * cancel(true) interrupts the background work. A cancelled AsyncTask never calls
     * onPostExecute, so contents.json is not updated for an interrupted download.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.downloadTask != null && !this.downloadTask.isCancelled()) {
            this.downloadTask.cancel(true);
        }
    }

    /**
     * Stops a pending whitelist check when the screen is left; onResume does not restart it, but
     * onActivityResult starts a new one.
     */
    public void onPause() {
        super.onPause();
        if (this.packCheckTask != null && !this.packCheckTask.isCancelled()) {
            this.packCheckTask.cancel(true);
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Requests a native banner. A load error falls back to loadFacebookBanner in the same
     * container, and a loaded ad is shown only if it is still the instance this activity holds.
     */
    private void loadNativeAd() {
        nativeBannerAd = new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadFacebookBanner(nativeLayout, context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The identity check ignores callbacks for any ad object other than the one stored
                // in nativeBannerAd.
                if (nativeBannerAd != null && nativeBannerAd == ad) {
                    showNativeAd(nativeBannerAd);
                }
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
     * Fills the ad layout from the loaded ad and registers it for clicks. unregisterView runs
     * first so any earlier registration of this ad is dropped.
     */
    private void showNativeAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        bannerContainer = nativeLayout;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without attaching, then added explicitly, so each call appends one more ad view
        // to the container.
        adContainer = (LinearLayout) inflater.inflate(R.layout.fb_banner_ad_layout, bannerContainer, false);
        bannerContainer.addView(adContainer);
        RelativeLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        // Only the title and the call-to-action button react to clicks; the icon view is passed
        // separately as the ad's icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                adContainer,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Last step of the fallback chain. The container becomes visible only when the AdMob banner
     * loads, and a failure leaves it as it was.
     */
    public void loadAdMobBanner(final RelativeLayout container, Context ctx, String adUnitId) {
        AdView adMobAdView = new AdView(ctx);
        adMobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adMobAdView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobAdView.loadAd(adRequest);
        // The view is added to the container before any result arrives; the listener set below
        // only toggles the container's visibility.
        container.addView(adMobAdView);
        adMobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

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
     * Middle step of the fallback chain: a banner error hands the same container to
     * loadAdMobBanner. Any exception while building the banner is swallowed, so no ad appears at
     * all.
     */
    public void loadFacebookBanner(final RelativeLayout container, final Context ctx) {
        try {
            com.facebook.ads.AdView fbBannerAdView = new com.facebook.ads.AdView(ctx,
                    ConstantDataAds.facebookBannerPlacementId.toString().trim(), AdSize.BANNER_HEIGHT_50);
            container.addView(fbBannerAdView);
            fbBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The activity's context field is passed here rather than ctx; both refer to
                    // this activity when called from loadNativeAd.
                    loadAdMobBanner(container, context, ConstantDataAds.admobBannerUnitId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fbBannerAdView.loadAd();
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides, after a pack reload, whether this pack is among
     * DownloadedPacksFragment.loadedPacks, and then routes either to the whitelist check or to the
     * download button.
     */
    final class CheckInstalledTask extends AsyncTask {
        String packId = "";
        final DownloadingData_B activity;

        protected Object doInBackground(Object[] params) {
            return isPackInstalled((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onInstalledResult((Boolean) result);
        }

        CheckInstalledTask( DownloadingData_B activity) {
            this.activity = activity;
        }

        /**
         * Returns false for a null or empty list. Otherwise it walks the whole list and returns
         * true if any identifier equals packIds[0].
         */
        protected final Boolean isPackInstalled( String... packIds) {
            boolean isInstalled = false;
            if (DownloadedPacksFragment.loadedPacks == null || DownloadedPacksFragment.loadedPacks.size() == 0) {
                isInstalled = false;
            } else {
                for (int i = 0; i < DownloadedPacksFragment.loadedPacks.size(); i++) {
                    if (DownloadedPacksFragment.loadedPacks.get(i).identifier.equals(packIds[0])) {
                        isInstalled = true;
                    }
                }
            }
            return isInstalled;
        }

        /**
         * An installed pack goes on to PackCheckTask, which settles the add button. A pack that is
         * not installed shows the download button again.
         */
        protected final void onInstalledResult( Boolean installed) {
            super.onPostExecute(installed);
            if (installed) {
                this.activity.packCheckTask = new PackCheckTask(this.activity);
                this.activity.packCheckTask.execute(new String[]{this.activity.getIntent().getStringExtra("id")});
                return;
            }
            this.activity.downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads every URL in order on a background thread, publishes a percentage after each
     * success, and writes the contents.json entry only when all files were saved.
     */
    final class DownloadStickersTask extends AsyncTask {
        String packName = "";
        String publisherName = "";
        final DownloadingData_B activity;
        /**
         * This is the activity's own stickerFileNames list, not a copy, so its order decides the
         * saved file names.
         */
        List<String> fileNames;

        protected Object doInBackground(Object[] params) {
            return downloadAll((String[]) params);
        }

        protected void onPostExecute(Object result) {
            writeContentsJson((String) result);
        }

        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        public DownloadStickersTask(DownloadingData_B activity, List<String> fileNames) {
            this.activity = activity;
            this.fileNames = fileNames;
        }

        /**
         * Each file is named by its index plus the URL's extension, taken from the last dot. For
         * example, a tray URL ending "tray.png" at index 0 becomes "0.png", and a URL ending
         * "a.webp" at index 3 becomes "3.webp".
         */
        protected final String downloadAll(String... packInfo) {
            this.packName = packInfo[1];
            this.publisherName = packInfo[2];
            boolean complete = true;
            for (int i = 0; i < this.fileNames.size(); i++) {
                if (this.activity.downloadSticker(this.fileNames.get(i), i + this.fileNames.get(i).substring(this.fileNames.get(i).lastIndexOf(".")), packInfo[0])) {
                    // Progress is (i + 1) * 100 / size, truncated. With 6 files, the third success
                    // publishes 50 and the last one publishes 100.
                    publishProgress(new Integer[]{(int) ((i + 1) * 100.0d / this.fileNames.size())});
                } else {
                    // A failed file is skipped without publishing progress, and the loop carries
                    // on with the rest, so one run still saves every file it can.
                    complete = false;
                }
            }
            // a pack with a file missing is not written into contents.json
            return complete ? packInfo[0] : null;
        }

        /**
         * Runs on the main thread with the identifier, or with null after an incomplete download.
         * It builds a JSON pack entry from whatever files the pack folder holds and passes it to
         * insertPackEntry.
         */
        protected final void writeContentsJson( String identifier) {
            super.onPostExecute(identifier);
            // Re-enabled before any early return, so an incomplete download can be retried;
            // existing files are then skipped by downloadSticker.
            activity.downloadLayout.setClickable(true);
            if (identifier != null && !identifier.equals("")) {
                String fullPath = activity.getFilesDir().toString() + File.separator + "wasticker_stickers" + File.separator + identifier;
                File stickerRoot = new File(activity.getFilesDir().toString(), "wasticker_stickers");
                // The identifier came from the server, so the folder is checked to be under the
                // sticker root before its files are listed.
                if (!isInsideFolder(stickerRoot, new File(fullPath))) {
                    return;
                }
                if (new File(fullPath).exists()) {
                    File[] files = new File(fullPath).listFiles();
                    List<String> stickerFileList = new ArrayList<>();
                    String trayImageFile = "";
                    boolean trayExists= false;
                    // listFiles covers every file in the folder, including any left there by an
                    // earlier run of the same pack.
                    for (int i = 0; i < files.length; i++) {
                        // Each file is handed to the media scanner; the completion callback does
                        // nothing with the result.
                        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{files[i].toString()}, null, new ScanCompletedListener(this));
                        // the .png file is the tray icon, everything else is a sticker
                        if (files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf(".")).equalsIgnoreCase(".png")) {
                            // A file name ending in ".png", in any letter case, becomes the tray
                            // image. With several such files, the last one listed wins, and
                            // listFiles gives no fixed order.
                            trayImageFile = files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf("/") + 1);
                            trayExists = true;
                        } else {
                            stickerFileList.add(files[i].getAbsolutePath());
                        }
                    }
                    // No entry is written without a tray image, so the pack never reaches
                    // contents.json in that case.
                    if (trayExists) {
                        StringBuilder contentJsonString = new StringBuilder();
                        // JSONObject.quote escapes the identifier, name and publisher and adds
                        // their quotes. The tray and sticker file names are written between
                        // literal quotes as they are.
                        contentJsonString.append(",{" +
                                "\"identifier\": " + JSONObject.quote(identifier) + "," +
                                "\"name\":" + JSONObject.quote(packName) + "," +
                                "\"publisher\":" + JSONObject.quote(publisherName) + "," +
                                "\"tray_image_file\":\"" + trayImageFile + "\"," +
                                "\"publisher_email\":\"\"," +
                                "\"publisher_website\":\"\"," +
                                "\"privacy_policy_website\":\"\"," +
                                "\"license_agreement_website\":\"\"," +
                                "\"stickers\":[");

                        // The comma goes before every object except the first, so the stickers
                        // array has no leading or trailing separator.
                        for (int i = 0; i < stickerFileList.size(); i++) {
                            if (i == 0) {
                                contentJsonString.append("{");
                            } else {
                                contentJsonString.append(",{");
                            }
                            // Only the file name after the last "/" is stored, and every sticker
                            // gets the same fixed pair of emoji.
                            contentJsonString.append("\"image_file\":\"" + stickerFileList.get(i).substring(stickerFileList.get(i).lastIndexOf("/") + 1) +
                                    "\",\"emojis\": [\"☕\",\"\uD83D\uDE42\"]}");

                        }
                        contentJsonString.append("]}");
                        // The entry goes into the shared contents.json at the sticker root, the
                        // file that insertPackEntry rewrites.
                        activity.insertPackEntry(activity.getFilesDir() + File.separator + "wasticker_stickers" + File.separator + "contents.json", contentJsonString.toString());
                    }
                }
            }
        }

        /**
         * Resets the percentage label and the wave to 0 before the first file starts, replacing
         * the "Download"/"Now" titles set in onCreate.
         */
        protected final void onPreExecute() {
            super.onPreExecute();
            this.activity.percentView.setText("0%");
            this.activity.progressWave.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
            this.activity.progressWave.setCenterTitleColor(Color.WHITE);
            this.activity.progressWave.setCenterTitle("0%");
            this.activity.progressWave.setCenterTitleSize(18.0f);
            this.activity.progressWave.setProgressValue(0);
        }

        /**
         * Shows the same percentage in the label, in both wave titles and as the wave fill level.
         */
        protected final void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            this.activity.percentView.setText(progress[0] + "%");
            this.activity.progressWave.setCenterTitle(progress[0] + "%");
            this.activity.progressWave.setBottomTitle(progress[0] + "%");
            this.activity.progressWave.setProgressValue(progress[0]);
        }

        /**
         * Needed only because scanFile takes a completion listener; the scan result is not used.
         */
        final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
            final DownloadStickersTask task;

            ScanCompletedListener( DownloadStickersTask task) {
                this.task = task;
            }

            public final void onScanCompleted(String path, Uri uri) {
            }
        }
    }

    /**
     * Loads one pack's details from the server for a pack that is not cached, and on success fills
     * the screen and the list of URLs to download.
     */
    final class FetchPackTask extends AsyncTask {
        String packId;
        final DownloadingData_B activity;

        protected Object doInBackground(Object[] params) {
            return fetchPackJsonInBackground((String[]) params);
        }

        protected void onPostExecute(Object result) {
            showPack((String) result);
        }

        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        FetchPackTask(DownloadingData_B activity) {
            this.activity = activity;
        }

        /**
         * Returns null if building the request fails, and "-1" if posting it fails; otherwise it
         * returns the server's reply text.
         */
        private String fetchPackJson( String... packIds) {
            JSONObject jsonObject = null;
            Exception e;
            String apiUrl;
            try {
                this.packId = packIds[0];
                // The request carries "1", "0" and the pack identifier, built by
                // RequestFactory.buildCheckRequestWithCid.
                jsonObject = RequestFactory.buildCheckRequestWithCid("1", "0", this.packId);
            } catch (Exception e4) {
                e4.printStackTrace();
                return null;
            }
            try {
                // If reading the URL fails, the null URL is still passed on, and the post below
                // then fails into the "-1" result.
                apiUrl = StickerContentProvider.apiUrl;
            } catch (Exception e2) {
                e2.printStackTrace();
                apiUrl = null;
            }
            try {
                // The response is returned as raw text and parsed on the main thread in showPack.
                return HttpClient.postJson(apiUrl, jsonObject);
            } catch (Exception e3) {
                e = e3;
            }
            e.printStackTrace();
            // "-1" is not a JSON object, so the parse in showPack fails and the user sees the
            // connection toast.
            return "-1";
        }

        protected final String fetchPackJsonInBackground( String... packIds) {
            return fetchPackJson(packIds);
        }

        /**
         * Parses the reply into packData, queues the tray URL and then each sticker URL, loads the
         * tray from its URL, and shows the remote sticker grid and the download button.
         */
        protected final void showPack( String jsonData) {
            super.onPostExecute(jsonData);
            // A null result means the request could not be built; the spinner then stays visible
            // and nothing else changes.
            if (jsonData != null) {
                // The spinner is hidden before parsing, so it is gone even when the parse fails
                // below.
                this.activity.progressBar.setVisibility(View.GONE);
                try {
                    this.activity.packData = new Gson().fromJson(jsonData, GetData.class);
                    // The tray URL must go in first: it becomes file index 0, which downloadAll
                    // saves with the tray's own extension.
                    this.activity.stickerFileNames.add(this.activity.packData.result.trayImageUrl);
                    for (int i = 0; i < this.activity.packData.result.stickers.size(); i++) {
                        this.activity.stickerFileNames.add(this.activity.packData.result.stickers.get(i).imageUrl);
                    }
                    Glide.with(this.activity).load(this.activity.packData.result.trayImageUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into((ImageView) this.activity.findViewById(R.id.tray_image));
                    this.activity.authorView.setText(this.activity.packData.result.info.publisher);
                    this.activity.packSizeView.setText(this.activity.packData.result.stickers.size() + " Stickers");
                    this.activity.stickerAdapter = new RemoteStickerAdapter(this.activity, this.activity.packData.result.stickers, this.activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), this.activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding));
                    this.activity.stickerList.setAdapter(this.activity.stickerAdapter);
                    // The download button is shown only after every step above succeeded; any
                    // exception skips it and shows the toast instead.
                    this.activity.downloadLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            this.activity.progressBar.setVisibility(View.VISIBLE);
        }

        protected final void updateProgress( Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Reloads all packs from local storage, validates each one, and on success publishes the list
     * to DownloadedPacksFragment.loadedPacks before re-checking this pack.
     */
    final class FetchPacksTask extends AsyncTask {
        final DownloadingData_B activity;

        protected Object doInBackground(Object[] params) {
            return fetchPacksInBackground((Void[]) params);
        }

        protected void onPostExecute(Object result) {
            onPacksFetched((Pair) result);
        }

        FetchPacksTask(DownloadingData_B activity) {
            this.activity = activity;
        }

        /**
         * Returns a pair of (error message, packs) with exactly one side non-null, so the caller
         * can test first for null to detect success.
         */
        private Pair<String, ArrayList<StickerPack>> fetchPacks() {
            try {
                if (this.activity == null) {
                    return new Pair<>("could not fetch sticker packs", null);
                }
                // Reads the packs through StickerPackLoader; an empty result is reported as an
                // error instead of an empty list.
                ArrayList<StickerPack> packList = StickerPackLoader.loadPacks(this.activity);
                if (packList.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                Iterator it = packList.iterator();
                while (it.hasNext()) {
                    // Each pack is validated in turn, and an exception from any pack turns the
                    // whole result into an error.
                    StickerPackValidator.validate(this.activity, (StickerPack) it.next());
                }
                return new Pair<>(null, packList);
            } catch (Exception e) {
                // The exception message is used when present, otherwise its toString, so the error
                // side of the pair is never null on failure.
                return new Pair<>(e.getMessage() != null ? e.getMessage() : e.toString(), null);
            }
        }

        protected final Pair<String, ArrayList<StickerPack>> fetchPacksInBackground( Void... params) {
            return fetchPacks();
        }

        protected final void onPacksFetched( Pair<String, ArrayList<StickerPack>> packsResult) {
            super.onPostExecute(packsResult);
            // On an error result nothing happens, so the shared pack list keeps its previous
            // contents.
            if (this.activity != null && packsResult.first == null) {
                try {
                    // Replaces the static list that CheckInstalledTask reads, so the check below
                    // sees the freshly loaded packs.
                    DownloadedPacksFragment.loadedPacks = packsResult.second;
                    new CheckInstalledTask(this.activity).execute(new String[]{this.activity.getIntent().getStringExtra("id")});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs StickerWhitelistChecker for this pack off the main thread and applies the answer to the
     * buttons.
     */
    final class PackCheckTask extends AsyncTask {
        final DownloadingData_B activity;

        protected Object doInBackground(Object[] params) {
            return checkPack((String[]) params);
        }

        protected void onPostExecute(Object result) {
            applyPackCheck((Boolean) result);
        }

        PackCheckTask( DownloadingData_B activity) {
            this.activity = activity;
        }

        /**
         * Only the first identifier passed in is checked.
         */
        protected final Boolean checkPack( String... packIds) {
            return StickerWhitelistChecker.isWhitelisted(this.activity, packIds[0]);
        }

        /**
         * True hides the add button, false shows it, and the download button is hidden either way.
         */
        protected final void applyPackCheck( Boolean added) {
            DownloadingData_B.updateAddVisibility(this.activity, added);
        }
    }

    /**
     * Shows stickers of a pack that has not been downloaded, loading each image from its remote
     * URL.
     */
    final class RemoteStickerAdapter extends RecyclerView.Adapter {
        /**
         * One progress drawable is shared by all rows as Glide's placeholder, and it is started on
         * every bind.
         */
        CircularProgressDrawable loadingEffect;
        final DownloadingData_B activity;
        ArrayList<Data> items;
        private final int imageSize;
        private int maxItems = 0;
        private int padding;

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPackImage((StickerPreviewViewHolder) holder, position);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPackHolder(parent, viewType);
        }

        public RemoteStickerAdapter(DownloadingData_B activity, ArrayList<Data> items, int imageSize, int padding) {
            this.activity = activity;
            this.items = items;
            this.imageSize = imageSize;
            this.padding = padding;
            // Uses the activity's context field to build the drawable; the stroke and radius are
            // given in pixels.
            this.loadingEffect = new CircularProgressDrawable(context);
            this.loadingEffect.setStrokeWidth(5.0f);
            this.loadingEffect.setCenterRadius(55.0f);
        }

        /**
         * A maxItems above 0 caps the count; at 0 every item is shown.
         */
        public final int getItemCount() {
            int result = this.items.size();
            if (this.maxItems > 0) {
                return Math.min(result, this.maxItems);
            }
            return result;
        }

        /**
         * Each cell is sized to imageSize by imageSize with equal padding on all sides, the same
         * size LayoutWidthListener divides the list width by.
         */
        public final StickerPreviewViewHolder createPackHolder(ViewGroup container, int i) {
            StickerPreviewViewHolder holder = new StickerPreviewViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_image_custom, container, false));
            ViewGroup.LayoutParams params = holder.previewImage.getLayoutParams();
            params.height = this.imageSize;
            params.width = this.imageSize;
            holder.previewImage.setLayoutParams(params);
            holder.previewImage.setPadding(this.padding, this.padding, this.padding, this.padding);
            return holder;
        }

        public void bindPackImage(StickerPreviewViewHolder holder, int position) {
            // The shared drawable is restarted on each bind so its animation runs while any image
            // is still loading.
            this.loadingEffect.start();
            Glide.with(this.activity).load(this.items.get(position).imageUrl).apply(new RequestOptions().placeholder(this.loadingEffect)).into(holder.previewImage);
        }
    }

    /**
     * Shows stickers of a pack already saved on disk, loading each image file from the pack's
     * local folder.
     */
    final class StickerImageAdapter extends RecyclerView.Adapter {
        ArrayList<Stickers> items;
        private final int imageSize;
        private int maxItems = 0;
        private int padding;
        private String packId;
        /**
         * The sticker root folder; each image path is built as folderPath/packId/imageFile.
         */
        private String folderPath;
        final DownloadingData_B activity;

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((StickerPreviewViewHolder) holder, position);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        public StickerImageAdapter(DownloadingData_B activity, ArrayList<Stickers> items, int imageSize, int padding, String packId, String folderPath) {
            this.activity = activity;
            this.items = items;
            this.imageSize = imageSize;
            this.padding = padding;
            this.packId = packId;
            this.folderPath = folderPath;
        }

        public final int getItemCount() {
            int result = this.items.size();
            if (this.maxItems > 0) {
                return Math.min(result, this.maxItems);
            }
            return result;
        }

        public final StickerPreviewViewHolder createImageHolder(ViewGroup container, int i) {
            StickerPreviewViewHolder holder = new StickerPreviewViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_image_custom, container, false));
            ViewGroup.LayoutParams params = holder.previewImage.getLayoutParams();
            params.height = this.imageSize;
            params.width = this.imageSize;
            holder.previewImage.setLayoutParams(params);
            holder.previewImage.setPadding(this.padding, this.padding, this.padding, this.padding);
            return holder;
        }

        /**
         * Unlike the remote adapter, no placeholder is set, since the file is read locally.
         */
        public void bindImage(StickerPreviewViewHolder holder, int position) {
            Glide.with(this.activity).load(this.folderPath + File.separator + this.packId + File.separator + this.items.get(position).imageFile).into(holder.previewImage);
        }
    }

    /**
     * Keeps the grid's column count in step with the list's measured width.
     */
    final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final DownloadingData_B activity;

        LayoutWidthListener( DownloadingData_B activity) {
            this.activity = activity;
        }

        /**
         * For example, a 1080-pixel-wide list with 270-pixel cells gives 4 columns. A width of 0
         * before measurement gives 0, which matches the initial spanCount, so nothing changes.
         */
        public final void onGlobalLayout() {
            // fit as many sticker columns as the list width allows
            DownloadingData_B.updateSpanCount(this.activity, this.activity.stickerList.getWidth() / this.activity.stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
        }
    }

    /**
     * Posted with a one-second delay by insertPackEntry so the pack reload runs after
     * contents.json has been rewritten.
     */
    final class ReloadPacksRunnable implements Runnable {
        final DownloadingData_B activity;

        ReloadPacksRunnable( DownloadingData_B activity) {
            this.activity = activity;
        }

        /**
         * Starts a fresh FetchPacksTask each time, since an AsyncTask instance can be executed
         * only once.
         */
        public final void run() {
            new FetchPacksTask(this.activity).execute(new Void[0]);
        }
    }
}
