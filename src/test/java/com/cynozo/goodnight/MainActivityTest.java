/*
 * Launches MainActivity under Robolectric and checks its navigation, startup dialogs, storage
 * permission handling and the back-press paths to the exit screen or the rating dialog. launch
 * resolves the launcher intent from the package manager, starts the activity, runs frames and then
 * clears the activities started during startup, so each test sees only the intents its own actions
 * start. idle advances the main looper in 16 ms steps while drawing the decor view, which lets the
 * drawer's animation finish. MainActivity.appList is static, so device resets it before each test,
 * and the tests that need it set it directly.
 */
package com.cynozo.goodnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.cynozo.srickers.wastickerapps.AdCounter;
import com.cynozo.srickers.wastickerapps.StatusFragment;
import com.cynozo.srickers.wastickerapps.StickerListFragment;
import com.cynozo.srickers.wastickerapps.StickerPackListFragment;
import com.cynozo.srickers.wastickerapps.StickerPackListFragment2;
import com.cynozo.srickers.wastickerapps.StickerStoreFragment;

import extra.com.Exit_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fragment class expected at each pager index; BOTTOM and DRAWER hold the menu ids that select
     * the same indices.
     */
    private static final Class<?>[] PAGES = {StickerPackListFragment2.class, StickerStoreFragment.class,
            StickerPackListFragment.class, StatusFragment.class, StickerListFragment.class};
    private static final int[] BOTTOM = {R.id.nav_1, R.id.nav_2, R.id.nav_3, R.id.nav_4, R.id.nav_5};
    private static final int[] DRAWER = {R.id.dr_1, R.id.dr_2, R.id.dr_3, R.id.dr_4, R.id.dr_5};

    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Points nativeLibraryDir at an existing app folder so it names a real directory during
        // launch.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
        // appList is static and outlives a test, so it is cleared to keep back-press behaviour
        // independent of test order.
        MainActivity.appList = null;
    }

    /** Starts the launcher activity the manifest names, as the home screen does. */
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest names some other activity as the launcher.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(activity);
        // Drops the starts made during launch, so getNextStartedActivity sees only what the test
        // triggers.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Lets a second pass, drawing frames as a device does, so animations (the drawer's) run. */
    private static void idle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap the size of the decor view; drawing into it each frame drives the work that
        // animations need.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about one second of simulated time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static void assertPage(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(page, pager.getCurrentItem());
        boolean shown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment of the expected class must be added and have a view; other fragments may
            // also be in the manager.
            shown |= f.getClass() == PAGES[page] && f.isAdded() && f.getView() != null;
        }
        assertTrue("page " + page + " shows " + PAGES[page].getSimpleName(), shown);
        // Only page 1 shows the search icon; every other page hides it.
        int search = page == 1 ? View.VISIBLE : View.GONE;
        assertEquals(search, activity.findViewById(R.id.imgsearch).getVisibility());
    }

    // J1
    @Test
    public void launcherShowsDrawerAndEveryPage() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.backimg).performClick();
        idle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Visits every page once and ends back at 0, so each click changes the page.
        for (int page : new int[]{1, 2, 3, 4, 0}) {
            activity.findViewById(BOTTOM[page]).performClick();
            idle(activity);
            assertPage(activity, page);
        }
        NavigationView nav = activity.findViewById(R.id.nav_view);
        for (int page : new int[]{4, 3, 2, 1, 0}) {
            // Drawer items are run in reverse order, and each must also close the drawer.
            nav.getMenu().performIdentifierAction(DRAWER[page], 0);
            idle(activity);
            assertPage(activity, page);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void whatsAppUpdateDialogShowsOnlyWithoutAStickerWhatsApp() {
        launch();
        // No matching package is installed yet, so launch shows the update dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Whatsapp", shadowOf(dialog).getTitle().toString());

        // Reset so that a null below means the second launch showed no dialog.
        ShadowAlertDialog.reset();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The package installed here must be one for which launch shows no dialog, as the null
        // check below requires.
        whatsApp.versionCode = 452574;
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedStorageShowsRationaleOrSettingsAndGrantMakesTheFolders() {
        File folder = new File(Environment.getExternalStorageDirectory(), AdCounter.appName);
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Two denied results, one for each permission passed back.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // With no rationale flags set, a denial shows the dialog that points to settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        SweetAlertDialog settings = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("Go to permission and enable Storage permission", settings.getContentText());

        // With rationale allowed for both permissions, the same denial shows the rationale text
        // instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        SweetAlertDialog rationale = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_rationale), rationale.getContentText());

        // The folder is made only on grant, not on launch or on denial.
        assertFalse(folder.exists());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(folder.isDirectory());
    }

    // J15
    @Test
    public void backWithMoreAppsOpensExitScreen() {
        MainActivity activity = launch();
        HashMap<String, String> entry = new HashMap<>();
        // One entry that fills each key the exit grid reads; the icon and new-flag values may be
        // empty.
        entry.put(MainActivity.keyAppName, "Other App");
        entry.put(MainActivity.keyAppLink, "com.example.other");
        entry.put(MainActivity.keyAppIcon, "");
        entry.put(MainActivity.keyIsNewForGrid, "");
        MainActivity.appList = new ArrayList<>();
        MainActivity.appList.add(entry);

        // A non-empty appList sends back to Exit_Activity instead of the rate dialog.
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());

        Exit_Activity exitActivity = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
        idle(exitActivity);
        GridView grid = exitActivity.findViewById(R.id.gridView1);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Other App", ((TextView) grid.getChildAt(0).findViewById(R.id.appname1)).getText().toString());

        // The no button starts MainActivity again and leaves the exit screen open; the yes button
        // finishes it.
        exitActivity.findViewById(R.id.btnno).performClick();
        Intent main = shadowOf(exitActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(exitActivity.isFinishing());
        exitActivity.findViewById(R.id.btnyes).performClick();
        assertTrue(exitActivity.isFinishing());
    }

    // J16
    @Test
    public void headerShareAndDrawerLinksStartTheirIntents() {
        MainActivity activity = launch();
        // the header's share icon works on the first page, before any page change
        activity.findViewById(R.id.setimg).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // The menu's share item wraps a SEND intent in a chooser.
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.cynozo.goodnight", shadowOf(activity).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_more, 0);
        // Only the prefix is checked, not the publisher query after it.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        nav.getMenu().performIdentifierAction(R.id.nav_privavy, 0);
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backWithoutMoreAppsShowsRateDialog() {
        // Both a null and an empty appList must lead to the rate dialog.
        for (ArrayList<HashMap<String, String>> list : Arrays.asList(null, new ArrayList<HashMap<String, String>>())) {
            MainActivity activity = launch();
            MainActivity.appList = list;
            activity.onBackPressed();
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rate.isShowing());
            RatingBar stars = rate.findViewById(R.id.rate_stars);
            assertNotNull(stars);
            assertNull(shadowOf(activity).getNextStartedActivity());

            // A 5-star rating from the user opens the app's market details link but keeps the
            // activity running.
            stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
            assertEquals("market://details?id=com.cynozo.goodnight", shadowOf(activity).getNextStartedActivity().getDataString());
            assertFalse(activity.isFinishing());

            // A second back press shows a dialog whose positive button finishes the activity.
            activity.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(activity);
            assertTrue(activity.isFinishing());
        }
    }
}
