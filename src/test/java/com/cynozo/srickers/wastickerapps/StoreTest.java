package com.cynozo.srickers.wastickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.custom.ScrollViewExt;
import com.cynozo.srickers.model.Sticker_packs;
import com.cynozo.srickers.model.WAStickerPack;
import com.cynozo.storeserver.StoreServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The sticker store (MainActivity's page 1) against the store server stand-in, started here on
 * 127.0.0.1: J4 home rows, cache, refresh and paging; J5 search; J6 see all; J7 a pack's download
 * and its adding to WhatsApp (played by the test); J17 the pack tap's interstitial. Error paths: a
 * download that fails for some files, and see all's own fetch with the server up and down.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * PAGE_1 is the first home page and PAGE_2 the page loaded by scrolling; together they make
     * the 8 rows waited for after the scroll.
     */
    private static final List<String> PAGE_1 = Arrays.asList("Good Night", "Sweet Dreams", "Moon and Stars", "Cute Animals", "Love");
    private static final List<String> PAGE_2 = Arrays.asList("Coffee Time", "Funny Faces", "Good Morning");

    private Application app;
    private StoreServer server;
    /** In front of the store server when a test spoils images (see startProxy). */
    private HttpServer proxy;
    /**
     * volatile because the proxy handler reads it on the HttpServer's thread while the test thread
     * sets it.
     */
    private volatile boolean spoil;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device sets the native library folder; Fresco's SoLoader needs it.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
        // Online: the active network has validated internet.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network, so checks against it see internet
        // as validated.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // WhatsApp is installed (its part is played by the tests).
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.versionCode = 452574;
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.CONTENT_AUTHORITY);
        startServer();

        // These statics outlive any activity, so each test starts them at null or empty.
        MainActivity.appList = null;
        NetworkUtil.cachedPacks = new ArrayList<>();
        DownloadedPacksFragment.loadedPacks = null;
    }

    /** Starts a store server and points the store address (R.string.store_url) at it. */
    private void startServer() throws IOException {
        server = new StoreServer();
        // Port 0 lets the server take a free port, read back with getPort.
        server.start(0);
        // Both URLs point at the server; startProxy later replaces only apiUrl, so storeUrl keeps
        // addressing the server directly.
        StickerContentProvider.apiUrl = StickerContentProvider.storeUrl = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void tearDown() {
        // proxy is set only in tests that called startProxy.
        if (proxy != null) {
            proxy.stop(0);
        }
        server.stop();
        // adType is static and one test sets it to "3", so it is put back to "1".
        NetworkUtil.adType = "1";
    }

    // J4
    @Test
    public void homeShowsRowsCachesRefreshesAndLoadsNextPage() throws Exception {
        MainActivity activity = openStore();
        assertEquals(PAGE_1, rowTitles());
        assertEquals(Arrays.asList("Sweet Dreams Classic", "Sweet Dreams Cozy", "Sweet Dreams Deluxe"), packTitles(1));
        // The home response is expected in StickerDatabase under key "3", and it must contain a
        // first-row pack title.
        assertTrue(new StickerDatabase(app).getResponse("3").contains("\"Good Night Classic\""));

        // Snapshot of the count, so the refresh can be shown to send exactly one more such
        // request.
        int homeRequests = homeRequests();
        ((StickerStoreFragment) storeFragment(activity)).onRefresh();
        // Waits until the request reached the server and the refresh indicator is off.
        waitFor("refresh", () -> homeRequests() == homeRequests + 1 && !refreshing(activity));
        assertEquals(PAGE_1, rowTitles());
        idle();

        ScrollViewExt scroll = storeFragment(activity).getView().findViewById(R.id.scroll);
        // to the end, as a fling stops there
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        // 8 is the 5 rows of PAGE_1 plus the 3 of PAGE_2.
        waitFor("next page", () -> rowTitles().size() == 8);
        List<String> all = new ArrayList<>(PAGE_1);
        all.addAll(PAGE_2);
        assertEquals(all, rowTitles());
        assertTrue(lastRequest().contains("\"page\":\"6\""));
        assertEquals(Arrays.asList("Good Morning Classic", "Good Morning Cozy", "Good Morning Deluxe"), packTitles(7));

        // With the server stopped, openStore(false) just sleeps; the first page must still appear,
        // served from what was stored earlier.
        server.stop();
        openStore(false);
        assertEquals(PAGE_1, rowTitles());
        assertEquals(Arrays.asList("Good Night Classic", "Good Night Cozy", "Good Night Deluxe"), packTitles(0));
    }

    // J4, the store left for another page while its next page loads
    @Test
    public void leavingTheStoreWhileItsNextPageLoadsKeepsTheStore() throws Exception {
        MainActivity activity = openStore();
        // The blocking task occupies AsyncTask's serial executor, so the next-page request queued
        // by the scroll cannot start until countDown.
        CountDownLatch hold = new CountDownLatch(1); // the page's request waits behind it
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        ScrollViewExt scroll = storeFragment(activity).getView().findViewById(R.id.scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        // The scroll has queued its request, and the test switches pages while that request is
        // still held.
        activity.findViewById(R.id.nav_3).performClick(); // page by page, as a swipe goes
        activity.findViewById(R.id.nav_4).performClick();
        idle();
        // Releases the executor; finishAsyncTasks then waits for the held request and runs its
        // result.
        hold.countDown();
        finishAsyncTasks();
        assertTrue(lastRequest().contains("\"page\":\"6\""));

        // Back on the store, the page shows exactly the 5 first-page rows, not 8.
        activity.findViewById(R.id.nav_2).performClick();
        waitFor("store rows", () -> rowTitles().size() == 5 && !refreshing(activity));
        assertEquals(PAGE_1, rowTitles());
    }

    // J5
    @Test
    public void searchShowsMatchingPacksAndClearingShowsRows() throws Exception {
        MainActivity activity = openStore();
        SearchView search = activity.findViewById(R.id.imgsearch);

        // false means the text is set without submitting, so the fragment reacts to the text
        // change alone.
        search.setQuery("cozy", false);
        idle();
        assertEquals(View.VISIBLE, StickerStoreFragment.searchResultsView.getVisibility());
        assertEquals(View.GONE, StickerStoreFragment.categoryContainer.getVisibility());
        List<String> found = titles(StickerStoreFragment.searchResultsView);
        // One match per first-page category, in row order; "cozy" matches "Cozy".
        assertEquals(Arrays.asList("Good Night Cozy", "Sweet Dreams Cozy", "Moon and Stars Cozy", "Cute Animals Cozy", "Love Cozy"), found);

        // An empty query hides the results and brings the rows back.
        search.setQuery("", false);
        idle();
        assertEquals(View.GONE, StickerStoreFragment.searchResultsView.getVisibility());
        assertEquals(View.VISIBLE, StickerStoreFragment.categoryContainer.getVisibility());
        assertEquals(PAGE_1, rowTitles());
    }

    // J4, J5 with the store server down at the first start
    @Test
    public void storeWithServerDownSearchesNothingAndAPullLoadsOnceItIsBack() throws Exception {
        server.stop();
        // allData is static, so it is cleared to start with nothing loaded.
        StickerStoreFragment.allData = null; // nothing loaded yet, as on a first start
        MainActivity activity = openStore(false);
        SearchView search = activity.findViewById(R.id.imgsearch);
        // With nothing loaded, a search shows no results and the rows container stays visible.
        search.setQuery("moon", false);
        idle();
        assertEquals(View.GONE, StickerStoreFragment.searchResultsView.getVisibility());
        assertEquals(View.VISIBLE, StickerStoreFragment.categoryContainer.getVisibility());
        // the failed fetch ends the refresh, so that a pull can try again
        waitFor("the failed fetch", () -> !refreshing(activity));
        assertTrue(rowTitles().isEmpty());

        // The new server gets a new port, and startServer points both URLs at it again.
        startServer();
        ((StickerStoreFragment) storeFragment(activity)).onRefresh();
        waitFor("store rows", () -> rowTitles().size() == 5 && !refreshing(activity));
        search.setQuery("stars", false);
        idle();
        assertEquals(Arrays.asList("Moon and Stars Classic", "Moon and Stars Cozy", "Moon and Stars Deluxe"), titles(StickerStoreFragment.searchResultsView));
    }

    // J6
    @Test
    public void seeAllOpensTheCategoryPacks() throws Exception {
        MainActivity activity = openStore();
        // Row 2 is "Moon and Stars".
        rows().get(2).findViewById(R.id.txt_see_all).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeAllPackges_B.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the start, so the test builds the recorded intent into a real
        // activity.
        SeeAllPackges_B seeAll = Robolectric.buildActivity(SeeAllPackges_B.class, intent).setup().get();
        RecyclerView list = seeAll.findViewById(R.id.rcv_list);
        waitFor("category packs", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(Arrays.asList("Moon and Stars Classic", "Moon and Stars Cozy", "Moon and Stars Deluxe"), titles(list));
    }

    // J7
    @Test
    public void packDownloadsAndIsAddedToWhatsApp() throws Exception {
        MainActivity activity = openStore();
        // Row 1, pack 2 is "Sweet Dreams Deluxe", which the later checks know as pack 203.
        packView(1, 2).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadingData_B.class.getName(), open.getComponent().getClassName());

        NetworkUtil.adType = "3"; // the server's third ad mode: the screen switches its native ad mode
        DownloadingData_B screen = Robolectric.buildActivity(DownloadingData_B.class, open).setup().get();
        // The screen is expected to store MODENATIVE "2" when adType is "3".
        assertEquals("2", app.getSharedPreferences("HOME", Context.MODE_PRIVATE).getString("MODENATIVE", null));
        RecyclerView stickers = screen.findViewById(R.id.sticker_list);
        // The pack has 5 stickers once its data has arrived.
        waitFor("the pack", () -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 5);
        assertEquals("Sweet Dreams Deluxe", text(screen, R.id.pack_name));
        assertEquals(StoreServer.PUBLISHER, text(screen, R.id.author));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_download).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_add).getVisibility());

        screen.findViewById(R.id.layout_download).performClick();
        waitFor("the download", () -> screen.findViewById(R.id.layout_add).getVisibility() == View.VISIBLE);
        // Downloaded files go to a folder named after the pack id.
        File folder = new File(app.getFilesDir(), "wasticker_stickers/203");
        List<String> files = Arrays.asList(folder.list());
        // The tray image 0.png plus stickers 1.webp to 5.webp, each present and non-empty.
        for (String name : new String[]{"0.png", "1.webp", "2.webp", "3.webp", "4.webp", "5.webp"}) {
            assertTrue(name, files.contains(name) && new File(folder, name).length() > 0);
        }
        Sticker_packs pack = packInContents("203");
        assertEquals("Sweet Dreams Deluxe", pack.name);
        assertEquals("0.png", pack.trayImageFile);
        assertEquals(5, pack.stickers.size());
        // The provider's listing already includes 203 after the download.
        assertTrue(providerPacks().contains("203"));
        // the check that runs after the download keeps the add button (WhatsApp does not have the pack yet)
        waitFor("the installed check", () -> DownloadedPacksFragment.loadedPacks != null);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_add).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_download).getVisibility());

        screen.findViewById(R.id.layout_add).performClick();
        // The add button starts an activity for result; its intent carries the pack's id, name and
        // provider authority.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.intent.getAction());
        assertEquals("203", add.intent.getStringExtra("sticker_pack_id"));
        assertEquals("Sweet Dreams Deluxe", add.intent.getStringExtra("sticker_pack_name"));
        String authority = add.intent.getStringExtra("sticker_pack_authority");
        assertEquals(StickerContentProvider.CONTENT_AUTHORITY, authority);
        // WhatsApp reads the pack through the authority it was given, then answers
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://" + authority + "/metadata/203"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Sweet Dreams Deluxe", c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
        }
        // A result with no extras comes first and must not break anything; the second reports
        // add_successful true.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, new Intent()); // an answer without extras
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("add_successful", true));
        // Moves the main looper 4 seconds ahead so delayed work up to the dialog can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.frmOk));
    }

    // J7, server down
    @Test
    public void packScreenWithServerDownSaysSoAndWritesNothing() throws Exception {
        MainActivity activity = openStore();
        // The server stops after the store loaded, so only the pack screen's own fetch fails.
        server.stop();
        packView(0, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();

        DownloadingData_B screen = Robolectric.buildActivity(DownloadingData_B.class, open).setup().get();
        waitFor("the failure", () -> app.getString(R.string.check_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_download).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_add).getVisibility());
        // 101 is row 0, pack 0; its folder must not exist and the provider must not list it.
        assertFalse(new File(app.getFilesDir(), "wasticker_stickers/101").exists());
        assertFalse(providerPacks().contains("101"));
    }

    // J7, a download that fails for some files: the server answers 404 for one sticker and cuts another short
    @Test
    public void packDownloadFailingForSomeFilesKeepsNoneOfThemAndAddsThePackOnlyWhenComplete() throws Exception {
        openStore(); // lays out contents.json with the starter pack
        // Saved before startProxy replaces apiUrl, so fetch(store + ...) below reads the expected
        // bytes from the server directly.
        String store = StickerContentProvider.apiUrl;
        startProxy();
        File folder = new File(app.getFilesDir(), "wasticker_stickers/203");

        // With spoil set, 2.webp answers 404 and 4.webp arrives cut short, while the other files
        // pass through.
        spoil = true;
        DownloadingData_B screen = downloadPack("203");
        // An unspoiled sticker still downloads, so the failure is limited to the spoiled files.
        assertTrue(new File(folder, "1.webp").length() > 0);
        assertFalse("2.webp (404) left behind", new File(folder, "2.webp").exists());
        assertFalse("4.webp (cut short) left behind", new File(folder, "4.webp").exists());
        assertFalse("pack 203 in contents.json", packsInContents().stream().anyMatch(pack -> "203".equals(pack.identifier)));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_add).getVisibility());

        // the download button works again: a new tap downloads what is missing, whole, and only then adds the pack
        View download = screen.findViewById(R.id.layout_download);
        // After the failed download the button must be shown and clickable again.
        assertTrue(download.isShown() && download.isClickable());
        spoil = false;
        download.performClick();
        finishAsyncTasks();
        for (String name : new String[]{"2.webp", "4.webp"}) {
            // An empty post array makes fetch issue a GET, the same bytes the app should have
            // stored.
            assertArrayEquals(name, fetch(store + "img/203/" + name, new byte[0]), Files.readAllBytes(new File(folder, name).toPath()));
        }
        assertEquals(5, packInContents("203").stickers.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_add).getVisibility());
    }

    // J6, see all with nothing cached for the category: its own fetch, with the server up, then down
    @Test
    public void seeAllWithoutCacheFetchesTheCategoryAndKeepsNothingWhenServerIsDown() throws Exception {
        // openStore was not called, so nothing is cached for cid 4 and the screen must fetch on
        // its own.
        RecyclerView list = openSeeAll("4", "Cute Animals").findViewById(R.id.rcv_list);
        waitFor("category packs", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(Arrays.asList("Cute Animals Classic", "Cute Animals Cozy", "Cute Animals Deluxe"), titles(list));
        assertTrue(lastRequest().contains("\"cid\":\"4\""));
        // The fetched category response is kept in StickerDatabase under its cid.
        assertTrue(new StickerDatabase(app).getStickerResponse("4").contains("\"Cute Animals Deluxe\""));

        server.stop();
        // With the server stopped, cid 5's fetch fails, and nothing may be stored or shown.
        SeeAllPackges_B down = openSeeAll("5", "Love");
        finishAsyncTasks(); // by now the failed fetch's "-1" reply has been handled, without a crash
        assertNull(new StickerDatabase(app).getStickerResponse("5"));
        assertNull(((RecyclerView) down.findViewById(R.id.rcv_list)).getAdapter());
    }

    // J17
    @Test
    public void packTapAtAdLimitTriesInterstitialAndStillOpens() throws Exception {
        MainActivity activity = openStore();
        // Ads must be enabled for the interstitial path to be taken.
        assertTrue(AdGate.isAdEnabled(app));
        // Clears earlier starts so the next read sees only what this tap started.
        shadowOf(activity).clearNextStartedActivities();

        // With the count at the limit, the tap tries the interstitial first, so no activity starts
        // at once.
        IntPrefs.setCount(app, IntPrefs.limit);
        packView(0, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After idling, the pack screen opens with id 101 and the count restarts at 1.
        idle();
        Intent afterAd = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadingData_B.class.getName(), afterAd.getComponent().getClassName());
        assertEquals("101", afterAd.getStringExtra("id"));
        assertEquals(1, IntPrefs.getCount(app));

        // Below the limit the next tap opens directly and the count goes from 1 to 2.
        packView(0, 1).performClick();
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals("102", direct.getStringExtra("id"));
        assertEquals(2, IntPrefs.getCount(app));
    }

    /** Opens a pack's screen, taps download and lets the download run. */
    private DownloadingData_B downloadPack(String id) throws Exception {
        Intent open = new Intent(app, DownloadingData_B.class).putExtra("id", id);
        DownloadingData_B screen = Robolectric.buildActivity(DownloadingData_B.class, open).setup().get();
        // Lets the pack's data load finish before tapping download, then lets the download itself
        // finish.
        finishAsyncTasks();
        screen.findViewById(R.id.layout_download).performClick();
        finishAsyncTasks();
        return screen;
    }

    private SeeAllPackges_B openSeeAll(String cid, String name) {
        Intent open = new Intent(app, SeeAllPackges_B.class).putExtra("cid", cid).putExtra("name", name);
        return Robolectric.buildActivity(SeeAllPackges_B.class, open).setup().get();
    }

    /**
     * Points the app at a proxy of the store server. While spoil is set, it answers 404 for sticker
     * 2.webp and sends only half of sticker 4.webp (the connection closes short of its length).
     */
    private void startProxy() throws IOException {
        // Captured before apiUrl is replaced, so the handler forwards to the server and not to
        // itself.
        String store = StickerContentProvider.apiUrl;
        // Port 0 picks a free port; backlog 0 uses the system default.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String self = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each request is forwarded first with its body, as a POST when there is one and a GET
            // otherwise, even when a 404 follows.
            byte[] body = fetch(store + path.substring(1), exchange.getRequestBody().readAllBytes());
            if (spoil && path.endsWith("/2.webp")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Non-image responses may contain the server's address; rewriting it to the proxy's
            // keeps later image requests going through the proxy.
            if (!path.startsWith("/img/")) {
                body = new String(body, StandardCharsets.UTF_8).replace(store, self).getBytes(StandardCharsets.UTF_8);
            }
            // The header announces the full length, while 4.webp under spoil writes only half,
            // leaving the client short of Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body, 0, spoil && path.endsWith("/4.webp") ? body.length / 2 : body.length);
            exchange.close();
        });
        proxy.start();
        // Only apiUrl is redirected; storeUrl still points at the server.
        StickerContentProvider.apiUrl = self;
    }

    /** GETs url, or POSTs post when it is not empty. */
    private static byte[] fetch(String url, byte[] post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST; otherwise HttpURLConnection sends a GET.
        if (post.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(post);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Starts the app as the launcher does and opens the store tab; waits for the server's rows. */
    private MainActivity openStore() throws Exception {
        return openStore(true);
    }

    /**
     * With waitForServer false it sleeps 500 ms of real time instead of waiting for rows, for
     * tests where the server is down.
     */
    private MainActivity openStore(boolean waitForServer) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        // nav_2 is the store tab.
        activity.findViewById(R.id.nav_2).performClick();
        idle();
        if (waitForServer) {
            waitFor("store rows", () -> rowTitles().size() == 5 && !refreshing(activity));
        } else {
            Thread.sleep(500);
        }
        idle();
        return activity;
    }

    /**
     * Returns the first StickerStoreFragment among the activity's fragments, or fails the test if
     * there is none.
     */
    private static Fragment storeFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerStoreFragment) {
                return f;
            }
        }
        throw new AssertionError("no store page");
    }

    private static boolean refreshing(MainActivity activity) {
        android.support.v4.widget.SwipeRefreshLayout swipe = storeFragment(activity).getView().findViewById(R.id.swipe_container);
        return swipe.isRefreshing();
    }

    /** The category rows of the store page (without the "loading" rows). */
    private static List<View> rows() {
        List<View> rows = new ArrayList<>();
        LinearLayout container = StickerStoreFragment.categoryContainer;
        // A null container, before the store page exists, gives an empty list.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewById(R.id.txt_cat_title) != null) {
                rows.add(container.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(((TextView) row.findViewById(R.id.txt_cat_title)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView row(int row) {
        return rows().get(row).findViewById(R.id.rcv_list);
    }

    private static List<String> packTitles(int row) {
        return titles(row(row));
    }

    private static View packView(int row, int pack) {
        // Returns the laid-out item view at that adapter position in the row's list.
        return row(row).getLayoutManager().findViewByPosition(pack);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Counts only laid-out child views, not the adapter's item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_pack_title)).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int homeRequests() {
        int count = 0;
        // Holds the list's lock while iterating; each request containing "checkno":"18" counts
        // once.
        synchronized (server.requests) {
            for (String request : server.requests) {
                count += request.contains("\"checkno\":\"18\"") ? 1 : 0;
            }
        }
        return count;
    }

    private String lastRequest() {
        synchronized (server.requests) {
            // The most recent recorded request; throws if none has been recorded.
            return server.requests.get(server.requests.size() - 1);
        }
    }

    private List<Sticker_packs> packsInContents() throws Exception {
        // Reads contents.json and parses it with Gson into WAStickerPack to get its pack list.
        String json = FileUtils.readFile(new File(app.getFilesDir(), "wasticker_stickers/contents.json").getPath());
        return new Gson().fromJson(json, WAStickerPack.class).stickerPacks;
    }

    private Sticker_packs packInContents(String id) throws Exception {
        for (Sticker_packs pack : packsInContents()) {
            if (id.equals(pack.identifier)) {
                return pack;
            }
        }
        throw new AssertionError("pack " + id + " not in contents.json");
    }

    private List<String> providerPacks() {
        List<String> ids = new ArrayList<>();
        // Queries the provider's CONTENT_URI and collects each row's pack id; try-with-resources
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(StickerContentProvider.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")));
            }
        }
        return ids;
    }

    private static void idle() {
        // Advances the main looper by 100 ms of simulated time, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the AsyncTasks started so far finish their background part, then runs their results. */
    private static void finishAsyncTasks() throws InterruptedException {
        CountDownLatch reached = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the marker runs only after
        // every task queued before it. The wait fails after 20 seconds, and idle then delivers the
        // tasks' results on the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(reached::countDown);
        assertTrue("background tasks still running", reached.await(20, TimeUnit.SECONDS));
        idle();
    }

    /** Runs the main looper while background work (requests, downloads) finishes. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // A real-time deadline of 20 seconds; each pass idles the looper, then sleeps 20 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }
}
