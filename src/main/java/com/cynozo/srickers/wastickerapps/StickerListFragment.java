/*
 * Builds sticker packs from the files in WhatsApp's sticker folder and lists them. A background
 * StickerLoadTask sorts the files newest first and groups .webp paths into packs of 30. It then
 * swaps a new PackListAdapter in on the main thread. Tapping a row stores its position and then
 * either opens CustomDetailsPage_B directly or first shows an interstitial, depending on AdGate
 * and a persisted tap counter. In that case the page is opened from the ad's dismiss, close or
 * failure callback. A Facebook interstitial is used when one is loaded, otherwise an AdMob one.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.ListImages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StickerListFragment extends Fragment implements View.OnClickListener {

    PackListAdapter adapter;
    private View rootView;
    /**
     * Set from the tapped view's tag and read later by openDetailsPage, possibly after an ad has
     * been shown and closed, so it must stay unchanged while the ad is up.
     */
    int position;
    InterstitialAd interstitialAd;
    /**
     * Written by StickerLoadTask on its worker thread.
     */
    List<File> files = new ArrayList<>();
    List<ListImages> stickerPacks = new ArrayList<>();


    RecyclerView resultList;
    AppCompatButton searchButton;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag must hold the row's Integer position; this cast runs outside the try.
        position = (int) v.getTag();
        try {
            // Every case runs the same counter logic. With IntPrefs.limit 3, a count of 3 shows an
            // ad and resets to 1; the next two taps open the page and raise it to 2 then 3; the
            // third tap shows an ad again.
            switch (id) {
                case R.id.add_button_on_list:
                    if (AdGate.isAdEnabled(getActivity())) {
                        if (AdCounter.getAdsCount(getActivity()) >= IntPrefs.limit) {
                            // The details page is not opened here; the ad listeners open it when
                            // the ad closes or fails.
                            showInterstitialAd();
                            AdCounter.setAdsCount(getActivity(), 1);
                        } else {
                            openDetailsPage();
                            AdCounter.setAdsCount(getActivity(), AdCounter.getAdsCount(getActivity()) + 1);
                        }

                    } else {
                        openDetailsPage();
                    }
                    break;
                case R.id.sticker_store_row_container:
                    if (AdGate.isAdEnabled(getActivity())) {
                        if (AdCounter.getAdsCount(getActivity()) >= IntPrefs.limit) {
                            showInterstitialAd();
                            AdCounter.setAdsCount(getActivity(), 1);
                        } else {
                            openDetailsPage();
                            AdCounter.setAdsCount(getActivity(), AdCounter.getAdsCount(getActivity()) + 1);
                        }

                    } else {
                        openDetailsPage();
                    }

                    break;
                default:
                    if (AdGate.isAdEnabled(getActivity())) {
                        if (AdCounter.getAdsCount(getActivity()) >= IntPrefs.limit) {
                            showInterstitialAd();
                            AdCounter.setAdsCount(getActivity(), 1);
                        } else {
                            openDetailsPage();
                            AdCounter.setAdsCount(getActivity(), AdCounter.getAdsCount(getActivity()) + 1);
                        }

                    } else {
                        openDetailsPage();
                    }

                    break;
            }
        } catch (Exception e) {

        }

    }

    private void openDetailsPage() {
        try {
            Intent intent = new Intent(getActivity(), CustomDetailsPage_B.class);
            // Exceptions are swallowed, so a position outside stickerPacks, for example after a
            // reload shrank the list, just does nothing.
            intent.putStringArrayListExtra("list", stickerPacks.get(position).imagePaths);
            // The id extra is the literal text "null", not a null reference.
            intent.putExtra("name", stickerPacks.get(position).name).putExtra("id", "null");
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_create, container, false);
        setHasOptionsMenu(true);


        // get a reference to the recycler view


        resultList = (RecyclerView) rootView.findViewById(R.id.list_result);
        // A single-span GridLayoutManager behaves as a plain vertical list.
        resultList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));

        // get a reference to the search button on list UI
        searchButton = (AppCompatButton) rootView.findViewById(R.id.sticker_search);

        // Loading the interstitial now gives it time to be ready before the first tap that needs
        // it.
        loadInterstitialAd(getActivity());
        // Starts with the empty stickerPacks list; StickerLoadTask replaces both the list and the
        // adapter once packs are built.
        adapter = new PackListAdapter(getActivity(), stickerPacks, this);
        resultList.setAdapter(adapter);
        searchButton.setVisibility(View.GONE);
        // Loading starts without a permission check; if storage can't be read the task finds no
        // directory or a null listing and the list stays empty.
        new StickerLoadTask(this).execute(new String[0]);


        // button listener to request permission to read files

        searchButton.setOnClickListener(new PermissionClickListener(this));
        return rootView;
    }

    /**
     * Hides the button, then loads at once if both storage permissions are held. Otherwise, on API
     * 23 and above, it asks for them with request code 101; below 23 nothing more happens.
     */
    final class PermissionClickListener implements View.OnClickListener {
        final StickerListFragment fragment;

        @Override
        public final void onClick(View it) {
            this.fragment.searchButton.setVisibility(View.GONE);
            if (NetworkUtil.hasPermissions(this.fragment.getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                (new StickerLoadTask(this.fragment)).execute(new String[0]);
            } else if (Build.VERSION.SDK_INT >= 23) {
                this.fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            }
        }

        PermissionClickListener(StickerListFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    // Only the first result is checked, which is READ_EXTERNAL_STORAGE because it
                    // is listed first in the request; an empty array means the request was
                    // cancelled.
                    int readResult = grantResults[0];
                    boolean granted = readResult == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        (new StickerLoadTask(this)).execute(new String[0]);
                    }
                }
                return;
        }
    }

    /**
     * A raw AsyncTask: loadStickerPacks runs on a worker thread and returns null, so the packs
     * travel to the main thread through the loaded field rather than the result.
     */
    final class StickerLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadStickerPacks((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onStickerPacksLoaded((String) result);
        }

        final StickerListFragment fragment;
        List<ListImages> loaded;


        final String loadStickerPacks(String... strings) {


            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Stickers");
            if (dir.isDirectory()) {
                File[] filesArray = dir.listFiles();
                if ((filesArray != null)) {
                    if (filesArray.length > 1) {
                        Arrays.sort(filesArray, new ModifiedDateComparator(fragment));
                    }
                    fragment.files = Arrays.asList(filesArray);
                    // Only a capacity hint: it counts every file, .webp or not, e.g. 65 files
                    // gives ceil(65 / 30.0) = 3.
                    int packCount = (int) Math.ceil(fragment.files.size() / 30F);
                    int packNumber = 1;
                    ArrayList<String> packPaths = new ArrayList<String>();
                    // The packs are built apart; onStickerPacksLoaded hands them to the fragment
                    // on the main thread, so taps read whole lists.
                    loaded = new ArrayList(packCount);
                    // group the webp files into packs of 30; the last pack takes the rest
                    for (int i = 0; i < fragment.files.size(); i++) {
                        // Matches ".webp" anywhere in the absolute path, not only at the end.
                        if (fragment.files.get(i).getAbsolutePath().contains(".webp")) {
                            packPaths.add(fragment.files.get(i).getAbsolutePath());
                        }
                        // A pack is closed when it reaches 30 paths or at the last file if
                        // anything is pending. For example, 65 .webp files become packs of 30, 30
                        // and 5, named Hola_Sticker_1 to Hola_Sticker_3 in newest-first order.
                        if (packPaths.size() == 30 || (i == fragment.files.size() - 1 && packPaths.size() > 0)) {
                            ListImages pack = new ListImages();
                            pack.name = "Hola_Sticker_" + packNumber;
                            pack.imagePaths = packPaths;
                            loaded.add(pack);
                            packNumber++;
                            // A fresh list per pack, because the finished pack keeps a reference
                            // to the old one.
                            packPaths = new ArrayList<>();
                        }
                    }

                }
            }
            return null;

        }

        /**
         * Runs on the main thread. With no packs built, the previous list and adapter stay as they
         * were; otherwise a new adapter is created over the new list and installed.
         */
        final void onStickerPacksLoaded(String result) {
            super.onPostExecute(result);
            if (loaded != null && loaded.size() > 0) {
                this.fragment.stickerPacks = loaded;
                this.fragment.resultList.setVisibility(View.VISIBLE);

                this.fragment.adapter = new PackListAdapter(this.fragment.getActivity(), this.fragment.stickerPacks, this.fragment);
                this.fragment.resultList.setAdapter(this.fragment.adapter);
            }
        }

        StickerLoadTask(StickerListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Same newest-first ordering by lastModified as in StatusFragment, on raw Objects cast to
     * File.
     */
    final class ModifiedDateComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            int result = 0;

            try {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    result = -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    result = 1;
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        final StickerListFragment fragment;


        ModifiedDateComparator(StickerListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Refreshes the adapter from the PACK shared preferences each time the fragment returns.
     * adapter.context must be non-null here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // reload the stored packs and refresh the list
        if (getActivity() != null && adapter != null) {
            adapter.prefs = adapter.context.getSharedPreferences("PACK", Context.MODE_PRIVATE);
            adapter.prefsEditor = adapter.context.getSharedPreferences("PACK", Context.MODE_PRIVATE).edit();
            if (adapter.stores != null)
                adapter.stores.clear();
            // stores is replaced by a new list and then by loadStores' result, so anything holding
            // the old list sees it emptied by clear.
            adapter.stores = new ArrayList<>();
            adapter.stores = adapter.loadStores();
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }





    /**
     * Any exception during creation or loading is swallowed and may leave interstitialAd null.
     * showInterstitialAd checks for that and for a finished load before using it, otherwise
     * falling back to AdMob.
     */
    public void loadInterstitialAd(final Context mContext) {
        try {
            interstitialAd = new InterstitialAd(mContext, ConstantDataAds.facebookInterstitialPlacementId.toString().trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Opening the page on dismissal is what completes the tap that triggered the
                    // ad.
                    openDetailsPage();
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }
            });
            interstitialAd.loadAd();

        } catch (Exception e) {

        }
    }

    /**
     * A non-cancellable "Loading .." dialog covers the screen for 2000 ms before the ad is shown
     * and the dialog dismissed. If show throws, the exception is swallowed and the dialog stays
     * up.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView txt = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
            txt.setText("Loading ..");
            dialog.setCancelable(false);
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialAd.show();
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 2000);
        } else {
            showFallbackAd(getActivity(), ConstantDataAds.admobInterstitialUnitId);
        }
    }

    /**
     * Builds and loads a new AdMob interstitial on every call. Whether it closes or fails to load,
     * the listener opens the details page, so the tap still reaches the page.
     */
    public void showFallbackAd(final Context mContext, String adUnitId) {
        try {
            AdRequest request = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd adLoader = new com.google.android.gms.ads.InterstitialAd(mContext);
            adLoader.setAdUnitId(adUnitId);
            adLoader.loadAd(request);
            adLoader.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    openDetailsPage();
                }

                @Override
                public void onAdLoaded() {
                    // The dialog and the 2000 ms delay match the Facebook path, using the Context
                    // passed in rather than getActivity.
                    final Dialog dialog = new Dialog(mContext, R.style.progress_dialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView txt = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
                    txt.setText("Loading ..");
                    dialog.setCancelable(false);
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adLoader.show();
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }, 2000);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    openDetailsPage();
                }
            });

        } catch (Exception e) {

        }
    }

}
