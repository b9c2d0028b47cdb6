/*
 * Builds a sticker store screen that shows a cached store response at once, then fetches fresh
 * data in the background with FetchDataTask and draws each category as a titled horizontal row. A
 * flat list of every sticker pack is also kept for search. Scrolling to the bottom requests the
 * next page, and its categories are appended below the existing rows. Tapping a pack in a row goes
 * through an interstitial-ad counter before the download screen opens, while search results and
 * "see all" links open their screens directly. Static fields hold the views and data that
 * filterStickers reads, so onCreateView and showCategories must run before searching.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.custom.ScrollViewExt;
import com.cynozo.srickers.model.Category;
import com.cynozo.srickers.model.Data;
import com.cynozo.srickers.model.GetData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class StickerStoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    /**
     * Every pack from every category shown so far, flattened in category order; showCategories
     * rebuilds it and filterStickers searches it.
     */
    static ArrayList<Data> allData;
    /**
     * Replaced by the "word" field of each parsed store response, and reset to this default when
     * that response has no result object.
     */
    public static String searchWord = "Funny+Sticker";
    /**
     * Page size used by the scroll listener: another page is requested only while the category
     * count is a multiple of this value.
     */
    public static int pageSize = 5;
    public static RecyclerView searchResultsView;
    public static LinearLayout categoryContainer;
    static CategoryAdapter categoryAdapter;
    static StickerStoreFragment.SearchResultAdapter searchAdapter;
    View rootView;
    StickerDatabase dbHelper;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Index of the tapped pack within selectedCategoryData; both are set by a CategoryAdapter
     * click before openDownloadScreen reads them.
     */
    int selectedPosition;
    /**
     * The same id is given to every category row, so it cannot tell rows apart.
     */
    int rowViewId = 111;
    /**
     * A page's loading row gets this base plus its page number as its id, so the finished task can
     * find and hide it.
     */
    int loadingViewIdBase = 222;
    ArrayList<Category> categories;
    ScrollViewExt scrollView;
    SwipeRefreshLayout refreshLayout;
    boolean isFetching = false;
    /**
     * Non-null only while a next-page request is in flight; the scroll listener starts no new page
     * until handleResponse clears it.
     */
    FetchDataTask fetchTask;
    ArrayList<Data> selectedCategoryData;
    InterstitialAd interstitialAd;
    /**
     * A second helper on the same database class; it is used only to store a single category's
     * JSON when "see all" is tapped.
     */
    StickerDatabase storeDbHelper;

    String lastUpdateDate = "";
    /**
     * Formats as month/day/year, so a day such as the fifth of March in 2024 becomes "03/05/2024".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Starts a full store fetch from page 0. The second task argument is only passed on to
     * saveResponse: "false" when nothing is cached under key "3" yet, "true" when a cached copy
     * exists. With no network it only shows a toast and leaves the refresh spinner as it was.
     */
    public void fetchStoreData(StickerStoreFragment owner) {

        try {

            if (NetworkUtil.isNetworkConnected(owner.getActivity())) {

                if (owner.dbHelper.getResponse("3") == null) {
                    new FetchDataTask(owner).execute("0", "false");


                } else {
                    new FetchDataTask(owner).execute("0", "true");

                }

            } else {
                Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens the download screen for the pack last tapped in a category row. If no pack has been
     * selected, the exception is swallowed and nothing opens.
     */
    private void openDownloadScreen() {
        try {
            startActivity(new Intent(getActivity(), DownloadingData_B.class).putExtra("title", selectedCategoryData.get(selectedPosition).title).
                    putExtra("id", selectedCategoryData.get(selectedPosition).id));
        } catch (Exception e) {

        }
    }

    /**
     * With isAddMore false, the old rows are removed and the passed list becomes the category list
     * itself, not a copy. With isAddMore true, the new categories are appended to it. Either way,
     * rows are inflated only for newCategories, so an appended page adds rows below the existing
     * ones. allData and the search adapter are rebuilt from all categories each time.
     */
    final void showCategories(final ArrayList<Category> newCategories, boolean isAddMore) {

        if (isAddMore) {
            categories.addAll(newCategories);
        } else {
            categoryContainer.removeAllViews();
            if (categories == null) {
                categories = new ArrayList<Category>();
            } else {
                categories.clear();
                categories = new ArrayList<Category>();
            }
            categories = newCategories;
        }

        allData = new ArrayList<>();

        for (int i = 0; i < categories.size(); i++) {
            allData.addAll(categories.get(i).stickers);
        }

        // A new adapter is made on every call, so the search grid always reflects the full rebuilt
        // allData.
        searchAdapter = new SearchResultAdapter(getActivity(), allData);

        searchResultsView.setAdapter(searchAdapter);

        for (int j = 0; j < newCategories.size(); j++) {
            // The fragment may have left its activity while data was loading; rows are skipped
            // then because inflating needs the activity.
            if (getActivity() == null) continue;

            // The web banner goes before the eleventh row of this batch, and only when the batch
            // has more than ten categories.
            if (j == 10) {
                addWebBanner(categoryContainer);
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.row_store, categoryContainer, false);
            rowView.setId(rowViewId);
            AppCompatTextView seeAllTV = (AppCompatTextView) rowView.findViewById(R.id.txt_see_all);
            AppCompatTextView titleTextView = (AppCompatTextView) rowView.findViewById(R.id.txt_cat_title);
            AppCompatTextView packageCount = (AppCompatTextView) rowView.findViewById(R.id.sticker_pack_cat_count);
            RecyclerView listView = (RecyclerView) rowView.findViewById(R.id.rcv_list);
            listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The field is overwritten for every row, so afterwards it refers only to the last
            // row's adapter.
            categoryAdapter = new StickerStoreFragment.CategoryAdapter(this, newCategories.get(j).stickers);
            listView.setAdapter(categoryAdapter);
            titleTextView.setText(newCategories.get(j).name);
            packageCount.setText(newCategories.get(j).sticker_pack_cat_count + " Category");

            // The loop index is copied into a final local so the anonymous click listener can
            // capture it.
            final int index = j;
            seeAllTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves this category as a stand-alone store response before opening the list
                    // screen. Gson's object text loses its leading "{", and the category fields
                    // are spliced into a result envelope. For example, {"name":"X",...} becomes
                    // {"result":{"status":1,"msg":"Data Available","name":"X",...}}, where the
                    // category's own closing brace closes "result".
                    String id = newCategories.get(index).categoryId;
                    String isNew = storeDbHelper.getStickerResponse(id) == null ? "true" : "false";
                    String response = new GsonBuilder().create().toJson(newCategories.get(index));
                    response = response.substring(1);
                    String storeResponse = "{\"result\":{\"status\":1,\"msg\":\"Data Available\"," + response + "}";
                    SQLiteDatabase db = storeDbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("id", id);
                    values.put("store_response", storeResponse);
                    // The row is inserted the first time a category id is seen and updated
                    // afterwards, so each category id keeps a single stored row.
                    if (isNew.equals("true")) {
                        db.insert("response_stickers", null, values);
                    } else {
                        db.update("response_stickers", values, "id= ?", new String[]{id});
                    }
                    db.close();

                    startActivity(new Intent(getActivity(), SeeAllPackges_B.class)
                            .putExtra("cid", newCategories.get(index).categoryId)
                            .putExtra("name", newCategories.get(index).name));
                }
            });

            categoryContainer.addView(rowView);
        }

        // Stops the pull-to-refresh spinner once the rows are drawn, including when data came from
        // the cache.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Adds a fixed-height web banner that stays invisible until it has loaded, then fades in. The
     * page is requested with the device locale string as a query parameter.
     */
    private void addWebBanner(LinearLayout container) {
        final WebView webView = new WebView(getActivity());
        String url = "https://telegram.space/stickers_info/android?lang=" + Locale.getDefault().toString();
        webView.loadUrl(url);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);


        // Height is 92 dp converted to pixels with the screen density; for example, a density of
        // 2.0 gives 184 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(92 * getResources().getDisplayMetrics().density));

        container.addView(webView, params);
        // Starting fully transparent keeps a half-loaded page from showing; the chrome client
        // below fades it in.
        webView.setAlpha(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // INVISIBLE hides a failed page but keeps its 92 dp slot in the layout.
                webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links tapped in the banner open in an external viewer through ACTION_VIEW.
                // Returning true stops the WebView from navigating itself.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Progress can report 100 more than once, so this flag limits the fade-in to the first
            // time.
            boolean loaded = false;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100 && !loaded) {
                    loaded = true;
                    view.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                }
            }
        });
    }


    /**
     * Case-insensitive substring match of the search text against each pack title in allData; for
     * example, "cat" matches "Funny Cats". Any match shows the search grid and hides the category
     * rows. Empty text, no data yet, or no match shows the categories again.
     */
    public static void filterStickers(String searchtext) {
        ArrayList<Data> filterStickers = new ArrayList<>();
        String filterString = searchtext.toLowerCase();

        if (!filterString.equals("") && allData != null) {
            for (int j = 0; j < allData.size(); j++) {

                final Data sticker = allData.get(j);

                final String text = sticker.title.toLowerCase();
                if (text.contains(filterString)) {
                    filterStickers.add(sticker);
                }
            }

        } else {
            searchResultsView.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);
        }

        // searchAdapter is never null here when matches exist, because allData and searchAdapter
        // are both set in showCategories.
        if (filterStickers.size() >= 1) {
            searchAdapter.updateData(filterStickers);
            searchResultsView.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);
        } else {
            searchResultsView.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_package, container, false);

        // Records today's date as text at view creation, in the format shown above.
        lastUpdateDate = dateFormat.format(Calendar.getInstance().getTime());

        prefs = getActivity().getSharedPreferences("StoreData", Context.MODE_PRIVATE);

        // A separate editor for the same "StoreData" preferences file that prefs reads.
        prefsEditor = getActivity().getSharedPreferences("StoreData", Context.MODE_PRIVATE).edit();

        dbHelper = new StickerDatabase(getActivity());

        categoryContainer = (LinearLayout) rootView.findViewById(R.id.layout_inflate);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        scrollView = (ScrollViewExt) rootView.findViewById(R.id.scroll);
        scrollView.setOnTouchListener(this);
        loadInterstitialAd(getActivity());
        storeDbHelper = new StickerDatabase(getActivity());


        // This is looked up in the fragment's root layout, while each category row has its own
        // view with the same id inside it. At this point no rows have been added yet.
        searchResultsView = (RecyclerView) rootView.findViewById(R.id.rcv_list);
        searchResultsView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        scrollView.setScrollViewListener(new ScrollLoadListener(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.link, R.color.darkgreen, R.color.darkorange, R.color.darkblue);
        // Draws cached categories at once so the screen is not empty while the fresh request runs;
        // a status of "0" means nothing is drawn.
        String storedData = dbHelper.getResponse("3");
        if (storedData != null) {


            GetData storeData = new Gson().fromJson(storedData, GetData.class);
            if (!storeData.result.status.equals("0")) {
                showCategories(storeData.result.categories, false);
            }
        }


        // The initial fetch is posted to the layout's message queue, so it runs after this method
        // returns and the view is attached.
        refreshLayout.post(new RefreshRunnable(this));

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Pull-to-refresh handler. Both branches fetch page 0 with the same cached-or-not flag as
     * fetchStoreData. When offline, they also turn the spinner off, which fetchStoreData alone
     * does not do.
     */
    @Override
    public void onRefresh() {

        refreshLayout.setRefreshing(true);
        if (NetworkUtil.networkState != null) {
            if (NetworkUtil.isNetworkConnected(getActivity())) {
                if (dbHelper.getResponse("3") == null) {
                    new FetchDataTask(this).execute("0", "false");
                } else {
                    new FetchDataTask(this).execute("0", "true");
                }
            } else {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (NetworkUtil.isNetworkConnected(getActivity())) {
                fetchStoreData(this);
            } else {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Touches on the store scroll view are passed straight to its own onTouchEvent and reported as
     * handled; touches on any other view are left unhandled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.scroll:
                scrollView.onTouchEvent(event);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Grid adapter for search results. Tapping a result opens the download screen directly,
     * without the ad counter used by category rows.
     */
    static final class SearchResultAdapter extends RecyclerView.Adapter {

        final Context context;
        ArrayList<Data> data;
        /**
         * One spinner drawable is shared as the image placeholder by every item of this adapter.
         */
        CircularProgressDrawable loadingEffect;

        public SearchResultAdapter(Context context, ArrayList<Data> data) {
            this.context = context;
            this.data = data;
            loadingEffect = new CircularProgressDrawable(context);
            loadingEffect.setStrokeWidth(5);
            loadingEffect.setCenterRadius(55);
        }

        public final PackViewHolder createItemView(ViewGroup parent, int j) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_see_all_item, parent, false);
            return new PackViewHolder(itemView);
        }

        public final int getItemCount() {
            // A null list counts as empty, so the grid can exist before any data is set.
            return data != null ? data.size() : 0;
        }

        public void bindItem(final PackViewHolder holder, final int position) {

            // The click listener below captures this bind-time position; it stays correct because
            // updateData refreshes the whole list.
            holder.countView.setText(this.data.get(position).stickerCount + " Stickers");

            loadingEffect.start();
            holder.titleView.setText(data.get(position).title);
            // DiskCacheStrategy.ALL makes Glide keep both the downloaded image and its resized
            // version on disk.
            RequestOptions options = (new RequestOptions().placeholder(this.loadingEffect).diskCacheStrategy(DiskCacheStrategy.ALL));
            Glide.with(context)
                    .load(data.get(position).imageUrl).apply(options)
                    .into(holder.previewImage);

            holder.layoutRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    context.startActivity((new Intent(context, DownloadingData_B.class)).
                            putExtra("title", data.get(position).title)
                            .putExtra("id", data.get(position).id));
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((PackViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemView(parent, viewType);
        }

        /**
         * Copies the matches into a fresh list, so later changes to the caller's list do not reach
         * the adapter, then redraws every item.
         */
        public void updateData(ArrayList<Data> filterStickers) {


            this.data = new ArrayList<>();
            this.data.addAll(filterStickers);
            notifyDataSetChanged();
        }
    }

    /**
     * Horizontal adapter for one category row. It is an inner class because its clicks write the
     * fragment's selection fields and use its ad logic.
     */
    final class CategoryAdapter extends RecyclerView.Adapter<PackViewHolder> {

        final StickerStoreFragment owner;
        public ArrayList<Data> data;
        CircularProgressDrawable loadingEffect;

        public CategoryAdapter(StickerStoreFragment owner, ArrayList<Data> data) {
            this.owner = owner;
            this.data = data;
            loadingEffect = new CircularProgressDrawable(getActivity());
            loadingEffect.setStrokeWidth(5);
            loadingEffect.setCenterRadius(55);
        }

        public final PackViewHolder createItemView(ViewGroup parent, int j) {

            // Each item is a quarter of the row's current width; for example, a 1080 px row gives
            // 270 px items.
            int width = parent.getWidth() / 4;

            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_cat_item, parent, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Fit four items across the row
            params.width = width;
            itemView.setLayoutParams(params);
            return new PackViewHolder(itemView);
        }

        public final int getItemCount() {
            // The category's sticker list must be non-null, because it is read without a check.
            return data.size();
        }

        public void bindItem(final PackViewHolder holder, final int position) {

            loadingEffect.start();
            holder.countView.setText(this.data.get(position).stickerCount + " Stickers");
            holder.titleView.setText(data.get(position).title);
            RequestOptions options = (new RequestOptions().placeholder(this.loadingEffect).diskCacheStrategy(DiskCacheStrategy.ALL));
            Glide.with(owner.getActivity())
                    .load(data.get(position).imageUrl).apply(options)
                    .into(holder.previewImage);
            // Ad gate: with ads enabled, the count goes up by one on each direct open, and once it
            // reaches IntPrefs.limit an ad is shown and the count goes back to 1. With limit 4 and
            // a count of 1, three taps open directly (count 2, 3, 4), and the fourth shows the ad.
            // When ads are shown, the download screen opens later from the ad's close, dismiss or
            // failure callback.
            holder.layoutRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The row's own list is stored because openDownloadScreen may run later from
                    // an ad callback and needs to know which row was tapped.
                    selectedCategoryData = StickerStoreFragment.CategoryAdapter.this.data;
                    selectedPosition = position;
                    if (!AdGate.isAdEnabled(getActivity())) {
                        openDownloadScreen();
                        return;
                    }

                    if (IntPrefs.getCount(getActivity()) >= IntPrefs.limit) {
                        showAdThenOpen();
                        IntPrefs.setCount(getActivity(), 1);
                    } else {

                        openDownloadScreen();
                        IntPrefs.setCount(getActivity(), IntPrefs.getCount(getActivity()) + 1);
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            this.bindItem(holder, position);
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemView(parent, viewType);
        }

    }

    /**
     * Background store request. Argument 0 is the page number, and argument 1 is the action:
     * "isPage" appends a page, and any other value runs a full refresh and is passed on to
     * saveResponse. Being static, it reaches the fragment only through owner.
     */
    final static class FetchDataTask extends AsyncTask<String, Void, String> {

        final StickerStoreFragment owner;
        String action = "";
        int page = 0;

        FetchDataTask(StickerStoreFragment owner) {
            this.owner = owner;
        }

        /**
         * Builds the request JSON, sets "page" under "req" as a string, and posts it to the store
         * URL. A failed post gives "-1", and a failure while building the request gives null.
         */
        private String requestData(String args[]) {

            String response = null;
            action = args[1];
            page = Integer.parseInt(args[0]);

            final JSONObject packageJson;
            try {
                packageJson = CheckRequestBuilder.buildCheckRequest("18", "com.cynozo.goodnight");
                packageJson.getJSONObject("req").put("page", String.valueOf(page));

                try {
                    response = (HttpClient.postJson(StickerContentProvider.storeUrl, packageJson));
                } catch (Exception e) {
                    e.printStackTrace();
                    response = "-1";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }


        @Override
        protected final String doInBackground(String... params) {
            return requestData(params);
        }

        @Override
        protected final void onPostExecute(String result) {

            this.handleResponse(result);
        }

        /**
         * A null result stops here before either branch, so nothing is updated or hidden.
         */
        protected final void handleResponse(String result) {
            super.onPostExecute(result);


            if (result == null) return;

            if (action.equals("isPage")) {
                // Cleared before parsing, so a page that fails to parse still lets the scroll
                // listener try again.
                owner.fetchTask = null;
                // the store may have been left while the page loaded, and its loading row with it
                View loadingView = owner.getActivity() == null ? null : owner.getActivity().findViewById(owner.loadingViewIdBase + page);
                if (loadingView != null) loadingView.setVisibility(View.GONE);

                try {

                    GetData storeData = new Gson().fromJson(result, GetData.class);
                    try {
                        searchWord = storeData.result.word;
                    } catch (Exception e) {
                        searchWord = "Funny+Sticker";
                    }
                    try {
                        // Integer.valueOf throws on a missing or non-numeric tag, so the ad
                        // interval falls back to 4 in those cases.
                        IntPrefs.limit = Integer.valueOf(storeData.result.adcounttag);
                    } catch (Exception e) {
                        IntPrefs.limit = 4;
                    }
                    // A page is appended for any status other than "0". A full refresh, below, is
                    // stored and drawn only when the status is exactly "1".
                    if (!storeData.result.status.equals("0")) {
                        owner.showCategories(storeData.result.categories, true);

                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (JsonParseException parseException) {
                    parseException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                try {

                    // The "-1" network-failure result does not parse as a GetData object; the
                    // exception is caught below and the spinner is still stopped.
                    GetData storeData = new Gson().fromJson(result, GetData.class);

                    try {
                        searchWord = storeData.result.word;
                    } catch (Exception e) {
                        searchWord = "Funny+Sticker";
                    }
                    try {
                        IntPrefs.limit = Integer.valueOf(storeData.result.adcounttag);
                    } catch (Exception e) {
                        IntPrefs.limit = 4;
                    }
                    if (storeData.result.status.equals("1")) {
                        // The response is saved before drawing, so the next onCreateView can show
                        // it from the cache.
                        owner.dbHelper.saveResponse("3", result, action);
                        owner.showCategories(storeData.result.categories, false);
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (JsonParseException parseException) {
                    parseException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                owner.refreshLayout.setRefreshing(false);

            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs the first automatic fetch after onCreateView. It stops early if the fragment has
     * already left its activity by the time the post runs.
     */
    final class RefreshRunnable implements Runnable {

        final StickerStoreFragment owner;

        RefreshRunnable(StickerStoreFragment owner) {
            this.owner = owner;
        }

        /**
         * Turns the spinner on before fetching so the user sees the load start; showCategories or
         * handleResponse turns it off.
         */
        public final void run() {

            if (owner.getActivity() == null) return;

            if (NetworkUtil.isNetworkConnected(owner.getActivity())) {
                owner.refreshLayout.setRefreshing(true);
                fetchStoreData(owner);
            } else {
                owner.refreshLayout.setRefreshing(false);
                Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }

        }
    }

    public final class ScrollLoadListener implements ScrollViewListener {

        final StickerStoreFragment owner;

        ScrollLoadListener(StickerStoreFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onScrollChanged(ScrollViewExt scrolledView) {
            // Only the last child is measured, since the bottom edge of the scroll content decides
            // whether the end has been reached.
            final View child = scrolledView.getChildAt(scrolledView.getChildCount() - 1);


            // The gap between the content's bottom edge and the bottom of the visible area; it is
            // zero only when scrolled exactly to the end.
            int diff = (child.getBottom() - (scrolledView.getHeight() + scrolledView.getScrollY()));


            // Load the next page once scrolled to the bottom
            if (diff == 0 && fetchTask == null && categories.size() % pageSize == 0) {


                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View loadingView = inflater.inflate(R.layout.row_loading, categoryContainer, false);
                loadingView.setId(loadingViewIdBase + (categories.size() + 1));
                categoryContainer.addView(loadingView);
                // Scrolls down so the newly added loading row is visible.
                scrollView.fullScroll(View.FOCUS_DOWN);

                fetchTask = (FetchDataTask) new FetchDataTask(owner).execute((categories.size() + 1) + "", "isPage");
            }
        }
    }


    /**
     * Starts loading a Facebook interstitial once per view creation. Only the dismiss callback
     * acts: it opens the selected pack's download screen once the user closes the ad. Setup
     * failures are swallowed, and in that case interstitialAd may stay null.
     */
    public void loadInterstitialAd(final Context context) {

        try {
            interstitialAd = new InterstitialAd(context, ConstantDataAds.facebookInterstitialPlacementId.toString().trim());

            // Set listeners for the Interstitial Ad
            interstitialAd.setAdListener(new InterstitialAdListener() {


                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openDownloadScreen();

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
        } catch (Exception e) {
        }
    }

    /**
     * Shows the preloaded Facebook interstitial if it is ready, otherwise loads a Google Mobile
     * Ads interstitial instead. In both paths a non-cancelable "Loading .." dialog is shown for
     * 2000 ms before the ad appears.
     */
    public void showAdThenOpen() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView dialogTV = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
            dialogTV.setText("Loading ..");
            dialog.setCancelable(false);
            dialog.show();

            // The Handler is tied to the calling thread's looper; here that is the main thread,
            // because the call comes from a click.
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
            loadAndShowAd(getActivity(), ConstantDataAds.admobInterstitialUnitId);
        }
    }


    /**
     * Loads a Google Mobile Ads interstitial and shows it after the same 2000 ms dialog delay. The
     * download screen opens when the ad closes or fails to load, so the user still reaches it
     * without an ad.
     */
    public void loadAndShowAd(final Context context, String admobInterstitialUnitId) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            admobInterstitial.setAdUnitId(admobInterstitialUnitId);
            admobInterstitial.loadAd(adRequest);

            admobInterstitial.setAdListener(new AdListener() {


                @Override
                public void onAdLoaded() {
                    // The dialog is built from the passed context, not the fragment's activity,
                    // because this callback can run after the method that set it up has returned.
                    final Dialog dialog = new Dialog(context, R.style.progress_dialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView dialogTV = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
                    dialogTV.setText("Loading ..");
                    dialog.setCancelable(false);
                    dialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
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
                public void onAdClosed() {
                    openDownloadScreen();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    openDownloadScreen();
                }


            });
        } catch (Exception e) {

        }
    }


}
