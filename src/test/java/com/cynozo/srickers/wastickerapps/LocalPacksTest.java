/*
 * Drives the sticker app end to end under Robolectric, with native graphics on a 360 by 800 dp
 * screen, and plays WhatsApp's part in the test itself. Before each test, device() registers the
 * app's StickerContentProvider and installs a fake com.whatsapp package. That package's whitelist
 * provider reports a pack only after the test puts its identifier in a shared static set. Each
 * test starts MainActivity from the launch intent, finds pages among its fragments, and pumps the
 * main looper through idle() and waitFor() while background tasks finish. Started activities are
 * captured as intents and built by hand, and the enable intent is answered with receiveResult. The
 * test then checks the provider rows, the files written under wasticker_stickers, the PACK
 * preferences and the dialog shown.
 */
package com.cynozo.srickers.wastickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;
import com.cynozo.goodnight.StickerPackDetailsActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Packs kept on the phone, reached from the launcher as a user does: page 0 (the packs in
 * contents.json) with the pack details and info, page 4 (stickers WhatsApp saved) and the custom pack
 * details that add a pack. WhatsApp's part is played by the test: its whitelist provider answers
 * which packs it has, and the test receives the enable intent and answers it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class LocalPacksTest {

    /**
     * enableIntent matches the app's add request by this action and passes over every other
     * started activity.
     */
    private static final String ENABLE = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    /** WhatsApp's sticker_whitelist_check provider: a pack is in WhatsApp once it answered its enable intent. */
    public static class WhatsApp extends ContentProvider {
        /**
         * The set is static so the test and the provider instance that Robolectric creates share
         * it. device() clears it so that no pack carries over from an earlier test.
         */
        static final Set<String> added = new HashSet<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries are routed to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has a single row in a single "result" column, the shape of the answer
            // this whitelist check gives.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean ours = StickerContentProvider.CONTENT_AUTHORITY.equals(uri.getQueryParameter("authority"));
            // The result is 1 only when the authority is the app's own and the identifier is in
            // added. Example: a query for identifier "1" gives 0 until the test calls
            // added.add("1"), and gives 1 after that.
            cursor.addRow(new Object[]{ours && added.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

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

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // nativeLibraryDir is pointed at a real private folder, as on a device, before any
        // activity is built.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
        // The app's provider is registered before launch, so the app's own inserts and the tests'
        // WhatsApp-side queries both resolve its authority.
        Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.CONTENT_AUTHORITY);

        // The set is static and outlives each test instance, so it is cleared first.
        WhatsApp.added.clear();
        String whitelist = "com.whatsapp.provider.sticker_whitelist_check";
        // This builds a package record for com.whatsapp that declares one provider under the
        // whitelist authority, with the WhatsApp class as its implementation.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = whitelist;
        provider.packageName = "com.whatsapp";
        provider.name = WhatsApp.class.getName();
        provider.applicationInfo = whatsApp.applicationInfo;
        whatsApp.providers = new ProviderInfo[]{provider};
        // After installation, package-manager lookups find com.whatsapp and its provider.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // This creates the provider instance and binds it to the whitelist authority, so content
        // resolver queries there reach WhatsApp.query.
        Robolectric.setupContentProvider(WhatsApp.class, whitelist);
    }

    private static void idle() {
        // Moves the main looper's clock forward 100 ms and runs every posted or delayed task that
        // falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall-clock time, because the app's background threads run in
        // real time and not on the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        // Each round idles the looper for 100 ms of simulated time, then sleeps 10 ms of real time
        // so AsyncTask threads can progress. fail throws once the deadline passes.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds lets callbacks queued with the final change run
        // before the caller asserts.
        idle();
    }

    private ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, the
        // same path as a launch from the home screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the requested type. fail throws when there is
        // none, so the null return is never reached in a passing run.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        fail(type.getSimpleName() + " is not shown");
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder, so null means the row was not bound yet or is
        // off screen.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The open-WhatsApp dialog the app shows once WhatsApp has the pack; WhatsApp answered after 3.5 s. */
    private static void assertOpenWhatsAppDialogShows() {
        // 3600 ms is just past the 3.5 s delay, so the delayed dialog has been posted and shown by
        // the time it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // frmOk marks the dialog as the open-WhatsApp one rather than some other latest dialog.
        assertNotNull(dialog.findViewById(R.id.frmOk));
    }

    /** The enable intent the activity sent WhatsApp, if any (other started activities are passed over). */
    private static ShadowActivity.IntentForResult enableIntent(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Intents are taken from the queue in order, and any that do not match are consumed. A
        // later call therefore sees only intents started after this one.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (ENABLE.equals(next.intent.getAction())) return next;
        }
        return null;
    }

    /** WhatsApp reads a pack through the app's provider, as it does before adding it: identifier to name. */
    private Map<String, String> packsWhatsAppSees() {
        Map<String, String> packs = new LinkedHashMap<>();
        // This queries the pack list through the resolver, as WhatsApp would. The LinkedHashMap
        // keeps the provider's row order.
        Cursor cursor = app.getContentResolver().query(StickerContentProvider.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            packs.put(cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name")));
        }
        cursor.close();
        return packs;
    }

    private int stickersWhatsAppSees(String id) {
        // The stickers/<identifier> path lists one row per sticker, so the cursor's row count is
        // the pack's sticker count.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + StickerContentProvider.CONTENT_AUTHORITY + "/stickers/" + id), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // J3
    @Test
    public void pageZeroListsThePacksAndTheirDetailsAddsToWhatsAppAndShowsThePackInfo() throws Exception {
        // the starter pack gives its links in contents.json
        File contents = new File(app.getFilesDir(), "wasticker_stickers/contents.json");
        // Each replace matches the field exactly as written in the starter file, empty value and
        // spacing included. A field written any other way stays empty and its link check below
        // fails.
        String json = new String(Files.readAllBytes(contents.toPath()), StandardCharsets.UTF_8)
                .replace("\"publisher_email\": \"\"", "\"publisher_email\": \"night@example.com\"")
                .replace("\"publisher_website\": \"\"", "\"publisher_website\": \"https://example.com/night\"")
                .replace("\"privacy_policy_website\": \"\"", "\"privacy_policy_website\": \"https://example.com/privacy\"")
                .replace("\"license_agreement_website\": \"\"", "\"license_agreement_website\": \"https://example.com/license\"");
        Files.write(contents.toPath(), json.getBytes(StandardCharsets.UTF_8));
        app.getContentResolver().insert(StickerContentProvider.CONTENT_URI, null);

        ActivityController<MainActivity> mainController = launch();
        MainActivity main = mainController.get();
        StickerPackListFragment2 page = page(main, StickerPackListFragment2.class);
        final RecyclerView list = page.getView().findViewById(R.id.sticker_pack_list);
        // Waits until the first row is bound and its preview strip holds three images, one for
        // each sticker in the starter pack.
        waitFor("page 0's list with previews", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                return first != null && ((ViewGroup) first.itemView.findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount() == 3;
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
        View item = row(list, 0);
        // The expected size is the sum of the three webp files' lengths, formatted with the same
        // Formatter call the screen uses.
        long size = 0;
        for (String file : new String[]{"1.webp", "2.webp", "3.webp"}) {
            size += new File(app.getFilesDir(), "wasticker_stickers/1/" + file).length();
        }
        assertEquals("Good Night", text(item, R.id.sticker_pack_title));
        assertEquals("Good Night Stickers", text(item, R.id.sticker_pack_publisher));
        assertEquals(Formatter.formatShortFileSize(app, size), text(item, R.id.sticker_pack_filesize));
        // WhatsApp does not have it yet
        assertEquals(View.GONE, item.findViewById(R.id.add_button_on_list).getVisibility());

        // a tap opens the details: grid, name, publisher and size
        item.performClick();
        // Robolectric only records the started intent, so the test builds the details activity
        // itself from that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<StickerPackDetailsActivity> detailsController = Robolectric.buildActivity(StickerPackDetailsActivity.class, open).setup();
        StickerPackDetailsActivity details = detailsController.get();
        idle();
        assertEquals("Good Night", text(details.getWindow().getDecorView(), R.id.pack_name));
        assertEquals("Good Night Stickers", text(details.getWindow().getDecorView(), R.id.author));
        assertEquals(Formatter.formatShortFileSize(details, size), text(details.getWindow().getDecorView(), R.id.pack_size));
        final RecyclerView grid = details.findViewById(R.id.sticker_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The grid's adapter count is known at once, but its child views appear only after layout
        // and image loading, so the test waits for them.
        waitFor("the grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 3;
            }
        });
        final View add = details.findViewById(R.id.already_added_text);
        // already_added_text serves as the add control here. It is visible because the whitelist
        // still answers 0 for pack "1".
        assertEquals(View.VISIBLE, add.getVisibility());

        // the info menu item opens the pack info with the links the pack gives
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_info));
        Intent infoIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(StickerPackInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        StickerPackInfoActivity info = Robolectric.buildActivity(StickerPackInfoActivity.class, infoIntent).setup().get();
        info.findViewById(R.id.view_webpage).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/night", web.getDataString());
        info.findViewById(R.id.send_email).performClick();
        // The intent started by send_email carries the mail intent as its EXTRA_INTENT, so the
        // mailto data is read from there.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("night@example.com", mail.getData().getSchemeSpecificPart());
        info.findViewById(R.id.privacy_policy).performClick();
        assertEquals("https://example.com/privacy", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.license_agreement).performClick();
        assertEquals("https://example.com/license", shadowOf(info).getNextStartedActivity().getDataString());

        // add: WhatsApp receives the enable intent, adds the pack and answers with success
        add.performClick();
        ShadowActivity.IntentForResult enable = enableIntent(details);
        // The enable intent is started for a result with request code 200.
        assertEquals(200, enable.requestCode);
        assertEquals(ENABLE, enable.intent.getAction());
        assertEquals("1", enable.intent.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.CONTENT_AUTHORITY, enable.intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Good Night", enable.intent.getStringExtra("sticker_pack_name"));
        // The pack is readable through the provider before WhatsApp answers, which is the state
        // WhatsApp finds when it reads the pack.
        assertEquals("Good Night", packsWhatsAppSees().get("1"));
        // An OK answer without extras comes first, while the whitelist still lacks "1". Then the
        // pack joins the whitelist and the answer with add_successful true follows.
        shadowOf(details).receiveResult(enable.intent, Activity.RESULT_OK, new Intent()); // an answer without extras
        WhatsApp.added.add("1");
        shadowOf(details).receiveResult(enable.intent, Activity.RESULT_OK, new Intent().putExtra("add_successful", true));
        assertOpenWhatsAppDialogShows();
        ShadowDialog.getLatestDialog().dismiss();
        // Cycling the activity through onPause and onResume lets it recheck with the whitelist,
        // which now answers 1. The wait that follows covers the background check.
        detailsController.pause().resume();
        waitFor("the add view to go", new Callable<Boolean>() {
            public Boolean call() {
                return add.getVisibility() == View.GONE;
            }
        });

        // back on page 0 the pack shows as added
        mainController.pause().resume();
        waitFor("the added mark on page 0", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                return first != null && first.itemView.findViewById(R.id.add_button_on_list).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Stickers WhatsApp saved: count files s0..s(count-1), s(count-1) the newest, plus a non-sticker file. */
    private List<String> whatsAppSaved(int count) throws Exception {
        // This is the external-storage folder holding the stickers WhatsApp saved, which page 4
        // lists.
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Stickers");
        folder.mkdirs();
        List<String> newestFirst = new ArrayList<>();
        // A fixed base time with 1 s steps makes the order by modification time deterministic. s0
        // is the oldest, and adding each file at index 0 builds a newest-first list: for count 4
        // it is s3, s2, s1, s0.
        long time = 1_600_000_000_000L;
        for (int i = 0; i < count; i++) {
            File file = new File(folder, "s" + i + ".webp");
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // The red channel, i times 7, differs for each file, so a copied sticker can be traced
            // to its source. At count 32 it tops out at 217, still within 0 to 255.
            bitmap.eraseColor(Color.rgb(i * 7, 80, 160));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
            }
            file.setLastModified(time + i * 1000L);
            newestFirst.add(0, file.getAbsolutePath());
        }
        File other = new File(folder, ".nomedia");
        other.createNewFile();
        // The stamp falls between two stickers: with count 32 it is the base time plus 16500 ms,
        // between s16 and s17. A listing that kept the file would show it mid-list.
        other.setLastModified(time + count / 2 * 1000L + 500);
        return newestFirst;
    }

    /** Goes to page 4 with the bottom navigation and waits for its list. */
    private RecyclerView pageFour(MainActivity main) throws Exception {
        // nav_5 is the bottom-navigation item that shows page 4.
        main.findViewById(R.id.nav_5).performClick();
        idle();
        StickerListFragment page = page(main, StickerListFragment.class);
        final RecyclerView list = page.getView().findViewById(R.id.list_result);
        waitFor("page 4's list", new Callable<Boolean>() {
            public Boolean call() {
                // The wait requires an adapter with items and at least one laid-out row before any
                // row is read.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        return list;
    }

    // J13
    @Test
    public void pageFourListsTheStickersWhatsAppSavedNewestFirstInPacksOf30() throws Exception {
        List<String> saved = whatsAppSaved(32);
        MainActivity main = launch().get();
        RecyclerView list = pageFour(main);

        // The 32 files split into a pack of 30 and a pack of 2. The .nomedia file is not counted.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hola_Sticker_1", text(row(list, 0), R.id.sticker_pack_title));
        // The publisher line holds the sticker count, with two spaces before "Stickers".
        assertEquals("30  Stickers", text(row(list, 0), R.id.sticker_pack_publisher));
        assertEquals("Hola_Sticker_2", text(row(list, 1), R.id.sticker_pack_title));
        assertEquals("2  Stickers", text(row(list, 1), R.id.sticker_pack_publisher));
        // The row's preview shows 5 images, although the pack holds 30.
        assertEquals(5, ((ViewGroup) row(list, 0).findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount());

        // a pack opens the custom details with its stickers, newest first
        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomDetailsPage_B.class.getName(), open.getComponent().getClassName());
        assertEquals("Hola_Sticker_1", open.getStringExtra("name"));
        // The id extra is the four-letter string "null", not a missing extra.
        assertEquals("null", open.getStringExtra("id"));
        // The first pack gets the 30 newest files, saved[0] to saved[29], and the second gets the
        // two oldest, saved[30] and saved[31].
        assertEquals(saved.subList(0, 30), open.getStringArrayListExtra("list"));
        // The add button on the row opens the same custom details as a tap on the row.
        row(list, 1).findViewById(R.id.add_button_on_list).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(saved.subList(30, 32), open.getStringArrayListExtra("list"));
        CustomDetailsPage_B details = Robolectric.buildActivity(CustomDetailsPage_B.class, open).setup().get();
        idle();
        assertEquals("Hola_Sticker_2", text(details.getWindow().getDecorView(), R.id.pack_name));
        // On this screen pack_size shows the sticker count, with a single space before "Stickers".
        assertEquals("2 Stickers", text(details.getWindow().getDecorView(), R.id.pack_size));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
    }

    // J8: the newest saved sticker, the pack's first, is gone by the time the pack is added
    @Test
    public void customDetailsAddLeavesOutAFirstImageItCannotReadAndStillAddsThePack() throws Exception {
        List<String> saved = whatsAppSaved(4);
        MainActivity main = launch().get();
        row(pageFour(main), 0).performClick();
        final CustomDetailsPage_B details = Robolectric.buildActivity(CustomDetailsPage_B.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Four saved files make one pack, and its first image, the newest file, is deleted after
        // the details have its path.
        assertTrue(new File(saved.get(0)).delete());
        // an uncaught exception in the app's background tasks ends the app on a device
        final List<Throwable> crashes = new ArrayList<>();
        // Exceptions on AsyncTask threads are collected here so the test can detect a crash that
        // would end the app on a device.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().startsWith("AsyncTask")) crashes.add(e);
        });
        details.findViewById(R.id.already_added_text).performClick();
        waitFor("the enable intent", new Callable<Boolean>() {
            public Boolean call() {
                return enableIntent(details) != null;
            }
        });
        // Three of the four images remain readable, so the provider lists 3 stickers for pack
        // "001".
        assertEquals(3, stickersWhatsAppSees("001"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing against an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    // J8 (the custom details' add)
    @Test
    public void customDetailsAddWritesThePackListsItInTheProviderAndSendsTheEnableIntent() throws Exception {
        List<String> saved = whatsAppSaved(32);
        MainActivity main = launch().get();
        RecyclerView list = pageFour(main);

        // fewer than 3 images: says so and writes nothing
        row(list, 1).performClick();
        // Row 1 is the 2-sticker pack, one short of the minimum of 3.
        CustomDetailsPage_B small = Robolectric.buildActivity(CustomDetailsPage_B.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        small.findViewById(R.id.already_added_text).performClick();
        idle();
        // The toast text is matched exactly, including its trailing space.
        assertEquals("Minimum 3 Sticker required ", ShadowToast.getTextOfLatestToast());
        assertNull(enableIntent(small));
        // No SList key in the PACK preferences shows that nothing was recorded for the refused
        // pack.
        assertNull(app.getSharedPreferences("PACK", Context.MODE_PRIVATE).getString("SList", null));

        // 30 images: tray.png and the webp stickers, the contents.json entry, then the enable intent
        row(list, 0).performClick();
        final CustomDetailsPage_B details = Robolectric.buildActivity(CustomDetailsPage_B.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        final View add = details.findViewById(R.id.already_added_text);
        add.performClick();
        // The one-slot array lets the anonymous Callable hand the found intent back, since a
        // captured local must be effectively final.
        final ShadowActivity.IntentForResult[] enable = new ShadowActivity.IntentForResult[1];
        waitFor("the enable intent", new Callable<Boolean>() {
            public Boolean call() {
                enable[0] = enableIntent(details);
                return enable[0] != null;
            }
        });
        assertEquals(ENABLE, enable[0].intent.getAction());
        assertEquals("001", enable[0].intent.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.CONTENT_AUTHORITY, enable[0].intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Hola_Sticker_1", enable[0].intent.getStringExtra("sticker_pack_name"));

        File folder = new File(app.getFilesDir(), "wasticker_stickers/001");
        Bitmap tray = BitmapFactory.decodeFile(new File(folder, "tray.png").getPath());
        // The tray image is written at 96 by 96 and every sticker at 512 by 512, whatever the
        // 64-pixel source size.
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());
        for (int i = 1; i <= 30; i++) {
            Bitmap sticker = BitmapFactory.decodeFile(new File(folder, i + ".webp").getPath());
            assertEquals(512, sticker.getWidth());
            assertEquals(512, sticker.getHeight());
        }
        // 1.webp is the newest saved sticker
        int source = BitmapFactory.decodeFile(saved.get(0)).getPixel(32, 32);
        int made = BitmapFactory.decodeFile(new File(folder, "1.webp").getPath()).getPixel(256, 256);
        assertTrue(Math.abs(Color.red(source) - Color.red(made)) <= 12);
        WAStickerPack contents = new Gson().fromJson(new FileReader(new File(app.getFilesDir(), "wasticker_stickers/contents.json")), WAStickerPack.class);
        // The new pack is appended to contents.json, so it is the last entry.
        Sticker_packs entry = contents.stickerPacks.get(contents.stickerPacks.size() - 1);
        assertEquals("001", entry.identifier);
        assertEquals("Hola_Sticker_1", entry.name);
        assertEquals("tray.png", entry.trayImageFile);
        assertEquals(30, entry.stickers.size());
        // SList in the PACK preferences is a JSON array of Store entries, and the new pack is
        // appended last.
        Store[] stores = new Gson().fromJson(app.getSharedPreferences("PACK", Context.MODE_PRIVATE).getString("SList", null), Store[].class);
        assertEquals("Hola_Sticker_1", stores[stores.length - 1].name);
        assertEquals("001", stores[stores.length - 1].identifier);

        // WhatsApp reads the new pack through the provider, adds it and answers with success
        assertEquals("Hola_Sticker_1", packsWhatsAppSees().get("001"));
        assertEquals(30, stickersWhatsAppSees("001"));
        // (J2) the sticker's file opens through the provider with the bytes the app wrote
        try (java.io.InputStream in = app.getContentResolver().openInputStream(
                Uri.parse("content://" + StickerContentProvider.CONTENT_AUTHORITY + "/stickers_asset/001/1.webp"))) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(folder, "1.webp").toPath()), in.readAllBytes());
        }
        List<StickerPack> loaded = StickerPackLoader.loadPacks(app);
        // The loader reads every pack, and the validator checks the newest one. Any exception it
        // throws fails the test.
        StickerPackValidator.validate(app, loaded.get(loaded.size() - 1));
        // The same answer order as on page 0: an OK answer without extras, then the whitelist
        // entry, then the answer with add_successful true.
        shadowOf(details).receiveResult(enable[0].intent, Activity.RESULT_OK, new Intent()); // an answer without extras
        WhatsApp.added.add("001");
        shadowOf(details).receiveResult(enable[0].intent, Activity.RESULT_OK, new Intent().putExtra("add_successful", true));
        waitFor("the add view to go", new Callable<Boolean>() {
            public Boolean call() {
                return add.getVisibility() == View.GONE;
            }
        });
        assertOpenWhatsAppDialogShows();
    }
}
