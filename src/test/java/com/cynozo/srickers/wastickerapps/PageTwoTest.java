/*
 * Drives the sticker app under Robolectric from the launcher, as a user would. Each test seeds
 * Robolectric's per-test external storage and the in-memory Gallery provider through photo and
 * fillGallery, and can add an app-made pack with madeInApp. It then opens page 2 through pageTwo
 * and checks the adapter's rows, the intents started, and the files and provider rows the maker
 * writes. Background work is awaited with waitFor, which alternates idling the paused main looper
 * with short real sleeps. The static Gallery.denied flag is shared by the provider and the tests
 * and is reset before each test; where the maker asks to enable a pack, the tests answer that
 * request themselves with receiveResult.
 */
package com.cynozo.srickers.wastickerapps;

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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynozo.goodnight.ImageSelectionActivity;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.GetPngs;
import com.cynozo.srickers.model.Sticker_packs;
import com.cynozo.srickers.model.Store;
import com.cynozo.srickers.model.WAStickerPack;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Page 2 (StickerPackListFragment) and the pack maker (ImageSelectionActivity), reached from the
 * launcher as a user does. The gallery is a MediaStore the test fills; WhatsApp's part (answering
 * the enable intent) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PageTwoTest {

    /** The device's MediaStore images table, as the media scanner fills it. */
    public static class Gallery extends ContentProvider {
        /** The app may not read the gallery, as without the storage permission. */
        static boolean denied;
        /**
         * Backing store for the fake images table; it is replaced on every onCreate, and device
         * registers a fresh provider per test, so rows come only from the current test's photo
         * calls.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory SQLite database that leaves no file behind.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants photo writes with. Because query
            // hands projection, selection and sortOrder straight to SQLite, the app's gallery
            // query can only name these columns or SQLite rejects it.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Thrown before the database is touched, so the app meets the same failure a device
            // without storage permission gives; the denial test expects page 2 to survive this and
            // still list the app's own packs.
            if (denied) throw new SecurityException("no storage permission");
            // The uri is ignored: every MediaStore images uri the app queries lands on this one
            // table.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the new row id appended to the uri; photo does not use the returned uri.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero rows, since the tests only ever add
         * images.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    private long taken = 1_000_000L;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // nativeLibraryDir is pointed at a real app directory before MainActivity is built,
        // because Robolectric leaves it unset.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
        // Registers Gallery under the "media" authority, the one MediaStore's external images uri
        // uses, so both the app's queries and photo's inserts reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The flag is static and outlives the test object, so it is cleared here or one test's
        // denial would carry into the next.
        Gallery.denied = false;
    }

    /** Saves an image on external storage and lists it in the MediaStore, newer than the ones before. */
    private String photo(String folder, String bucketId, String name, Bitmap.CompressFormat format, String mime, int color) throws IOException {
        // Saved as Pictures/<folder>/<name>; the absolute path returned here is the value the app
        // later lists as the image.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        // A 200x100 solid-colour bitmap: its 2:1 shape and single colour let the maker test check
        // how a sticker was scaled and placed.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        ContentValues row = new ContentValues();
        // DATA holds the real path; the page 2 rows and the details intent are compared against
        // these paths.
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Post-increment: the first photo gets 1000000, the next 1000001, so insertion order
        // equals age order.
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken++);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /** Fills the gallery: "Stickers" 35 png/webp images, "Beach" 2 png and a jpg, "Camera" 2 jpg. */
    private List<String> fillGallery() throws IOException {
        List<String> stickers = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            // Odd i gives webp and even i gives png, so the Stickers folder mixes both formats
            // page 2 accepts.
            boolean webp = i % 2 == 1;
            // Inserting at index 0 reverses the order, so the list ends newest first:
            // stickers.get(0) is s34.png, the last one saved.
            stickers.add(0, photo("Stickers", "100", "s" + i + (webp ? ".webp" : ".png"),
                    webp ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, webp ? "image/webp" : "image/png",
                    Color.rgb(i * 7, 100, 200)));
        }
        photo("Beach", "200", "b0.png", Bitmap.CompressFormat.PNG, "image/png", Color.YELLOW);
        // Beach's jpg sits between two pngs; page 2 is expected to drop it and keep two images.
        photo("Beach", "200", "b1.jpg", Bitmap.CompressFormat.JPEG, "image/jpeg", Color.CYAN);
        photo("Beach", "200", "b2.png", Bitmap.CompressFormat.PNG, "image/png", Color.BLUE);
        // Camera holds only JPEGs, so it gives no row on page 2 but still appears as an album in
        // the maker.
        photo("Camera", "-1739773001", "c0.jpg", Bitmap.CompressFormat.JPEG, "image/jpeg", Color.RED);
        photo("Camera", "-1739773001", "c1.jpg", Bitmap.CompressFormat.JPEG, "image/jpeg", Color.GREEN);
        return stickers; // newest first
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms and runs every task that falls due in that
        // time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 20 s wall-clock deadline, because the app's background threads run in real time rather
        // than on the looper clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends both the loop and the test.
                fail("timed out waiting for " + what);
            }
            idle();
            // The short real sleep gives background threads time to finish and post their results
            // before the next idle.
            Thread.sleep(10);
        }
        // One more idle after the condition holds lets any UI work posted by the finished task run
        // before the caller asserts.
        idle();
    }

    /** Starts the launcher and goes to page 2 with the bottom navigation; waits for its list. */
    private StickerPackListFragment pageTwo(MainActivity[] out) throws Exception {
        // The package's launch intent starts MainActivity the way the launcher does.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        // Tapping nav_3 in the bottom navigation brings up page 2.
        main.findViewById(R.id.nav_3).performClick();
        idle();
        StickerPackListFragment page = null;
        // Scans the attached fragments; if several match, the last one wins, and none at all trips
        // the assertion below.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerPackListFragment) page = (StickerPackListFragment) f;
        }
        assertNotNull("page 2 is shown", page);
        final RecyclerView list = page.getView().findViewById(R.id.list_result);
        // The list fills asynchronously; it has child views only once an adapter is set and a
        // layout pass has bound rows.
        waitFor("page 2's list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        // The activity goes back through the one-element array because the return value is already
        // the fragment, and callers need the activity to read the intents it started.
        out[0] = main;
        return page;
    }

    private static ArrayList<GetPngs> rows(StickerPackListFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.list_result);
        // Reads the adapter's packs field directly, so the assertions cover every row and not just
        // the ones laid out.
        return ((StoreListAdapter) list.getAdapter()).packs;
    }

    private static String shownTitle(StickerPackListFragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.list_result);
        // Only holders laid out in the 360x800 dp window exist, so callers ask for the first few
        // positions only.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.sticker_pack_title)).getText().toString();
    }

    /** A pack this app made earlier: listed in prefs PACK "SList" with its files in files/wasticker_stickers/<id>/. */
    private void madeInApp(String name, String id) throws IOException {
        // Creates the files a made pack has: an empty tray and three empty webp files. The first
        // test expects these to count as 3 images.
        File folder = new File(app.getFilesDir(), "wasticker_stickers/" + id);
        folder.mkdirs();
        for (String file : new String[]{"tray.png", "1.webp", "2.webp", "3.webp"}) {
            // Zero-length files are enough here, since only their names and number are checked.
            new FileOutputStream(new File(folder, file)).close();
        }
        Store store = new Store();
        store.name = name;
        store.identifier = id;
        store.downloaded = true;
        // The pack list goes into prefs as a JSON array of Store, and the id under "id"; commit
        // writes synchronously, so the values are stored before MainActivity is built.
        app.getSharedPreferences("PACK", Context.MODE_PRIVATE).edit()
                .putString("SList", new Gson().toJson(new Store[]{store})).putString("id", id).commit();
    }

    // J8
    @Test
    public void pageTwoListsGalleryFoldersInPacksOf30AfterTheAppsPacksAndOpensThem() throws Exception {
        List<String> stickers = fillGallery();
        madeInApp("My Own", "001");
        MainActivity[] main = new MainActivity[1];
        StickerPackListFragment page = pageTwo(main);

        ArrayList<GetPngs> rows = rows(page);
        // Four rows: the app's pack, Beach, and Stickers split in two; Camera has only JPEGs and
        // gives no row.
        assertEquals(4, rows.size());
        assertEquals("My Own", rows.get(0).name);
        assertEquals("001", rows.get(0).identifier);
        assertEquals(3, rows.get(0).images.size());
        // png and webp only, by folder (newest folder first), newest image first, 30 to a pack
        assertEquals("Beach", rows.get(1).name);
        // Beach keeps b0.png and b2.png and leaves out b1.jpg.
        assertEquals(2, rows.get(1).images.size());
        assertEquals("Stickers1", rows.get(2).name);
        // The 35 stickers split as 30 plus 5: Stickers1 holds the newest 30 and Stickers2 the
        // other 5.
        assertEquals(stickers.subList(0, 30), rows.get(2).images);
        assertEquals("Stickers2", rows.get(3).name);
        assertEquals(stickers.subList(30, 35), rows.get(3).images);
        // Gallery packs carry the literal text "null" as identifier, and the details intent below
        // passes the same text on.
        assertEquals("null", rows.get(3).identifier);
        assertEquals("My Own", shownTitle(page, 0));
        assertEquals("Beach", shownTitle(page, 1));
        assertEquals("Stickers1", shownTitle(page, 2));

        // a tap on a gallery pack opens its details with its images
        RecyclerView list = page.getView().findViewById(R.id.list_result);
        // Position 2 is Stickers1; a tap on the whole row opens it.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(CustomDetailsPage_B.class.getName(), details.getComponent().getClassName());
        assertEquals("Stickers1", details.getStringExtra("name"));
        assertEquals("null", details.getStringExtra("id"));
        assertEquals(stickers.subList(0, 30), details.getStringArrayListExtra("list"));
        // Builds the activity from the captured intent to check that it accepts these extras and
        // stays open.
        Activity opened = Robolectric.buildActivity(CustomDetailsPage_B.class, details).setup().get();
        idle();
        assertFalse(opened.isFinishing());

        // the app's own pack opens with its id
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_button_on_list).performClick();
        // The app's own pack was opened through its add button rather than the row, and the
        // details carry its real id.
        details = shadowOf(main[0]).getNextStartedActivity();
        assertEquals("001", details.getStringExtra("id"));
        assertEquals("My Own", details.getStringExtra("name"));
    }

    // J8, J9 on a phone whose gallery holds JPG photos only
    @Test
    public void pageTwoWithoutPngsListsTheAppsPacksAndTakesANewOne() throws Exception {
        // A lone JPEG, so the gallery yields no png or webp pack and page 2 lists only the app's
        // one.
        photo("Camera", "-1739773001", "c0.jpg", Bitmap.CompressFormat.JPEG, "image/jpeg", Color.RED);
        madeInApp("My Own", "001");
        MainActivity[] main = new MainActivity[1];
        StickerPackListFragment page = pageTwo(main);
        assertEquals(1, rows(page).size());
        assertEquals("My Own", shownTitle(page, 0));
        // The spinner must be hidden even though the gallery load found nothing.
        assertEquals(View.GONE, page.getView().findViewById(R.id.progress_circular).getVisibility());

        // the maker returns a new pack; page 2 shows it first once its list is refreshed
        page.getView().findViewById(R.id.action_create).performClick();
        // Create started the maker for a result; the test does not build the maker and answers in
        // its place.
        ShadowActivity.IntentForResult create = shadowOf(main[0]).getNextStartedActivityForResult();
        // RESULT_OK with the id and name extras that a finished maker hands back.
        shadowOf(main[0]).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("id", "002").putExtra("name", "Made Now"));
        // Runs the main-looper tasks that fall due within two seconds, which must include the list
        // refresh before the new title can show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Made Now", shownTitle(page, 0));
        assertEquals("My Own", shownTitle(page, 1));
    }

    // J8 on a phone where the app may not read the gallery yet
    @Test
    public void pageTwoWithoutGalleryAccessListsTheAppsPacksAndLoadsAgainOnceAllowed() throws Exception {
        // Every Gallery query now throws, as on a device where the storage permission is missing.
        Gallery.denied = true;
        madeInApp("My Own", "001");
        MainActivity[] main = new MainActivity[1];
        final StickerPackListFragment page = pageTwo(main);
        assertEquals(1, rows(page).size());
        assertEquals(View.GONE, page.getView().findViewById(R.id.progress_circular).getVisibility());
        // With the gallery unreadable, the sticker_search button stays visible so the user can
        // load it later.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.sticker_search).getVisibility());

        // allowed now: the load button lists the gallery's packs after the app's
        Gallery.denied = false;
        // One png folder is added once access is back, so a reload should produce exactly one
        // gallery pack.
        photo("Beach", "200", "b0.png", Bitmap.CompressFormat.PNG, "image/png", Color.YELLOW);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.getView().findViewById(R.id.sticker_search).performClick();
        waitFor("the gallery's pack", new Callable<Boolean>() {
            public Boolean call() {
                // Two rows: the app's pack followed by Beach.
                return rows(page).size() == 2;
            }
        });
        assertEquals("Beach", rows(page).get(1).name);
    }

    // J8
    @Test
    public void webImageSearchOpensABrowserSearchForTheStoresWord() throws Exception {
        fillGallery();
        MainActivity[] main = new MainActivity[1];
        StickerPackListFragment page = pageTwo(main);
        // the word the store page received from the store server
        StickerStoreFragment.searchWord = "good+night";
        page.getView().findViewById(R.id.action_search).performClick();
        Intent browse = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        Uri uri = browse.getData();
        assertEquals("www.google.com", uri.getHost());
        assertEquals("/search", uri.getPath());
        assertEquals("isch", uri.getQueryParameter("tbm"));
        // getQueryParameter decodes the plus to a space, so the query reads "good night".
        assertEquals("good night", uri.getQueryParameter("q"));
    }

    private static String dialogMessage() {
        // The latest dialog shown anywhere; dismissing it after reading means a second call fails
        // on isShowing unless the app has shown a new dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /**
     * A clickId of 0 taps the whole row; any other value taps the child view with that id.
     */
    private static void tapItem(RecyclerView list, int position, int clickId) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (clickId == 0 ? item : item.findViewById(clickId)).performClick();
        idle();
    }

    private static void assertNear(int expected, int actual) {
        // Checks alpha, red, green and blue in turn, from the top byte down.
        int[] shifts = {24, 16, 8, 0};
        for (int shift : shifts) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            // Each channel may differ by up to 12 to allow for webp compression and scaling:
            // 0xff2a64c8 against 0xff3064c8 passes, red being 42 against 48.
            assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), Math.abs(e - a) <= 12);
        }
    }

    /** The next WhatsApp enable intent started for a result, skipping other started activities. */
    private static ShadowActivity.IntentForResult enableIntent(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Each call removes the entries it scans from the shadow's queue, so an intent found once
        // is not found again; the result is null once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if ("com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    // J9: the first picked image is gone by the time the pack is made
    @Test
    public void makerLeavesOutAFirstImageItCannotReadAndStillAddsThePack() throws Exception {
        List<String> stickers = fillGallery();
        MainActivity[] main = new MainActivity[1];
        // Create starts the maker for a result; the maker is then built from that started intent.
        pageTwo(main).getView().findViewById(R.id.action_create).performClick();
        ImageSelectionActivity maker = Robolectric.buildActivity(ImageSelectionActivity.class,
                shadowOf(main[0]).getNextStartedActivityForResult().intent).setup().get();
        idle();
        RecyclerView images = maker.findViewById(R.id.rvImageAlbum);
        // Album 1 is Stickers, following the album order checked in the other maker test.
        tapItem((RecyclerView) maker.findViewById(R.id.rvAlbum), 1, R.id.clickableView);
        // Picks the four newest Stickers images; stickers.get(0) is the first of them.
        for (int i = 0; i < 4; i++) tapItem(images, i, 0);
        // The image is deleted only after it was picked, so the maker finds it missing only when
        // it builds the pack.
        assertTrue(new File(stickers.get(0)).delete());
        // an uncaught exception in the app's background tasks ends the app on a device
        final List<Throwable> crashes = new ArrayList<>();
        // Collects exceptions from threads whose names start with AsyncTask, so a crash in the
        // maker's background work fails the test instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().startsWith("AsyncTask")) crashes.add(e);
        });
        ((EditText) maker.getSupportActionBar().getCustomView().findViewById(R.id.edt_pack)).setText("Good Night");
        maker.getSupportActionBar().getCustomView().findViewById(R.id.img_done).performClick();
        final ImageSelectionActivity made = maker;
        waitFor("the enable intent", new Callable<Boolean>() {
            public Boolean call() {
                return enableIntent(made) != null;
            }
        });
        Cursor files = app.getContentResolver().query(Uri.parse("content://" + StickerContentProvider.CONTENT_AUTHORITY + "/stickers/001"), null, null, null, null);
        // Three sticker files: the four picked, minus the one that could not be read.
        assertEquals(3, files.getCount());
        files.close();
        // The default handler is restored before the last assertion, so a failure there does not
        // leave the collector installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    // J9
    @Test
    public void createButtonMakesAPackFromGalleryImagesAndPageTwoShowsIt() throws Exception {
        List<String> stickers = fillGallery();
        MainActivity[] mainOut = new MainActivity[1];
        final StickerPackListFragment page = pageTwo(mainOut);
        MainActivity main = mainOut[0];

        page.getView().findViewById(R.id.action_create).performClick();
        // Create must start ImageSelectionActivity for a result, the request page 2 answers later.
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSelectionActivity.class.getName(), create.intent.getComponent().getClassName());
        ImageSelectionActivity maker = Robolectric.buildActivity(ImageSelectionActivity.class, create.intent).setup().get();
        idle();

        // albums: one per gallery folder, sorted by folder id; the first one's images are shown
        RecyclerView albums = maker.findViewById(R.id.rvAlbum);
        RecyclerView images = maker.findViewById(R.id.rvImageAlbum);
        RecyclerView selected = maker.findViewById(R.id.rvSelectedImagesList);
        TextView count = maker.findViewById(R.id.tvImageCount);
        // Three albums, one per bucket id, in string order: "-1739773001" < "100" < "200" gives
        // Camera, Stickers, Beach.
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView1)).getText().toString());
        // Camera's two JPEGs are shown: unlike page 2, the maker lists jpg images.
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(0, selected.getAdapter().getItemCount());
        // The empty notice shows while nothing is selected.
        assertEquals(View.VISIBLE, maker.findViewById(R.id.list_empty).getVisibility());

        // the "Stickers" album (id "100" sorts after "-1739773001")
        tapItem(albums, 1, R.id.clickableView);
        assertEquals(35, images.getAdapter().getItemCount());
        tapItem(images, 0, 0);
        tapItem(images, 1, 0);
        // The counter reads the number of images selected so far.
        assertEquals("2", count.getText().toString());
        assertEquals(2, selected.getAdapter().getItemCount());
        assertEquals(View.GONE, maker.findViewById(R.id.list_empty).getVisibility());

        // done without a name, then with a name but two images
        EditText name = (EditText) maker.getSupportActionBar().getCustomView().findViewById(R.id.edt_pack);
        View done = maker.getSupportActionBar().getCustomView().findViewById(R.id.img_done);
        // A third pick, so the done tap below fails on the name alone while three images are held.
        tapItem(images, 2, 0);
        done.performClick();
        // With no name, done shows a dialog and goes no further.
        assertEquals("Sticker pack name is empty", dialogMessage());
        tapItem(images, 2, 0); // a second tap takes it out again
        assertEquals("2", count.getText().toString());
        name.setText("Good Night");
        done.performClick();
        // With two images the count rule fails, and the message quotes the current count.
        assertEquals("Sticker pack sticker count should be between 3 to 30 inclusive, it currently has 2.", dialogMessage());
        // Neither failed done may reach the enable step.
        assertNull(enableIntent(maker));

        // the panel opens with remove buttons; one image taken out there, two more picked
        maker.findViewById(R.id.settings_pane_header).performClick();
        idle();
        // Opening the panel hides the image grid's parent view.
        assertEquals(View.GONE, ((View) images.getParent()).getVisibility());
        assertEquals(View.VISIBLE, selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).getVisibility());
        // Removes the second selected image, leaving only image 0.
        tapItem(selected, 1, R.id.ivRemove);
        assertEquals("1", count.getText().toString());
        maker.onBackPressed(); // closes the panel only
        idle();
        assertFalse(maker.isFinishing());
        // Positions 1 to 3 are picked again; with image 0 still selected the count reaches 4 and
        // the picks are stickers 0 to 3, in order.
        tapItem(images, 1, 0);
        tapItem(images, 2, 0);
        tapItem(images, 3, 0);
        assertEquals("4", count.getText().toString());

        done.performClick();
        final ImageSelectionActivity makerActivity = maker;
        final ShadowActivity shadowMaker = shadowOf(maker);
        // The one-element array lets the anonymous Callable hand the found intent back out.
        final ShadowActivity.IntentForResult[] enable = new ShadowActivity.IntentForResult[1];
        waitFor("the enable intent", new Callable<Boolean>() {
            public Boolean call() {
                enable[0] = enableIntent(makerActivity);
                return enable[0] != null;
            }
        });

        // WhatsApp receives the enable intent for the new pack
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable[0].intent.getAction());
        // The first pack made in a fresh app is expected to get the id "001".
        assertEquals("001", enable[0].intent.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.CONTENT_AUTHORITY, enable[0].intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Good Night", enable[0].intent.getStringExtra("sticker_pack_name"));

        // the pack's files and its contents.json entry
        File folder = new File(app.getFilesDir(), "wasticker_stickers/001");
        Bitmap tray = BitmapFactory.decodeFile(new File(folder, "tray.png").getPath());
        // The tray is 96x96 whatever the source size.
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());
        String[] picked = {stickers.get(0), stickers.get(1), stickers.get(2), stickers.get(3)};
        for (int i = 1; i <= 4; i++) {
            Bitmap webp = BitmapFactory.decodeFile(new File(folder, i + ".webp").getPath());
            // Every sticker is 512x512.
            assertEquals(512, webp.getWidth());
            assertEquals(512, webp.getHeight());
            // the image sits centred, scaled to the width: a 200x100 source fills rows 128..383
            int source = BitmapFactory.decodeFile(picked[i - 1]).getPixel(100, 50);
            // (100, 50) is the source's centre and (256, 256) the sticker's, so both should carry
            // the source colour.
            assertNear(source, webp.getPixel(256, 256));
            // Row 20 lies above the band the image fills, so that pixel must be fully transparent.
            assertEquals(0, Color.alpha(webp.getPixel(256, 20)));
        }
        WAStickerPack contents = new Gson().fromJson(new FileReader(new File(app.getFilesDir(), "wasticker_stickers/contents.json")), WAStickerPack.class);
        // The new pack is the last entry in contents.json.
        Sticker_packs made = contents.stickerPacks.get(contents.stickerPacks.size() - 1);
        assertEquals("001", made.identifier);
        assertEquals("Good Night", made.name);
        assertEquals("tray.png", made.trayImageFile);
        assertEquals(4, made.stickers.size());
        // Sticker files are named 1.webp to 4.webp in pick order.
        assertEquals("4.webp", made.stickers.get(3).imageFile);
        // WhatsApp reads the pack from the provider the intent names
        Cursor pack = app.getContentResolver().query(Uri.parse("content://" + StickerContentProvider.CONTENT_AUTHORITY + "/metadata/001"), null, null, null, null);
        assertTrue(pack.moveToFirst());
        assertEquals("Good Night", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
        pack.close();
        Cursor files = app.getContentResolver().query(Uri.parse("content://" + StickerContentProvider.CONTENT_AUTHORITY + "/stickers/001"), null, null, null, null);
        // The provider lists all four stickers for pack 001.
        assertEquals(4, files.getCount());
        files.close();
        // The pack is also appended to the prefs list that page 2 reads.
        Store[] stores = new Gson().fromJson(app.getSharedPreferences("PACK", Context.MODE_PRIVATE).getString("SList", null), Store[].class);
        assertEquals("Good Night", stores[stores.length - 1].name);

        // WhatsApp answers; the maker returns id and name to page 2, which shows the pack first
        shadowMaker.receiveResult(enable[0].intent, Activity.RESULT_OK, new Intent());
        assertTrue(maker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowMaker.getResultCode());
        Intent result = shadowMaker.getResultIntent();
        assertEquals("001", result.getStringExtra("id"));
        assertEquals("Good Night", result.getStringExtra("name"));
        // Hands that result to MainActivity under the create request, as the platform would when
        // the maker closes.
        shadowOf(main).receiveResult(create.intent, shadowMaker.getResultCode(), result);
        waitFor("the new pack on page 2", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = page.getView().findViewById(R.id.list_result);
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                return first != null && "Good Night".equals(((TextView) first.itemView.findViewById(R.id.sticker_pack_title)).getText().toString());
            }
        });
        GetPngs first = rows(page).get(0);
        assertEquals("001", first.identifier);
        // The refreshed first row holds the pack's four images.
        assertEquals(4, first.images.size());
    }
}
