/*
 * Runs the app's main screen: a five-page ViewPager that the drawer menu and the bottom navigation
 * bar both drive, with a search box shown only on page 1, plus storage and camera permission
 * handling through dialogs. onCreate first checks the installed com.whatsapp package, asks for
 * storage permission and builds the rating dialog. When AdGate allows it, onCreate also reports a
 * download and starts FetchAppDataTask, which fills the static status, update and appList fields
 * from the server reply. onBackPressed reads appList to choose between Exit_Activity and the
 * rating dialog. onResume reloads cached sticker packs from contents.json into
 * NetworkUtil.cachedPacks.
 */
package com.cynozo.goodnight;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.cynozo.srickers.model.WAStickerPack;
import com.google.gson.Gson;
import com.cynozo.srickers.wastickerapps.HttpClient;
import com.cynozo.srickers.wastickerapps.ServerRequest;
import com.cynozo.srickers.wastickerapps.CryptoKeys;
import com.cynozo.srickers.wastickerapps.StickerPackListFragment2;
import com.cynozo.srickers.wastickerapps.StickerPagerAdapter;
import com.cynozo.srickers.wastickerapps.NetworkUtil;
import com.cynozo.srickers.wastickerapps.FileUtils;
import com.cynozo.srickers.wastickerapps.StickerStoreFragment;
import com.cynozo.srickers.wastickerapps.StickerPackListFragment;
import com.cynozo.srickers.wastickerapps.StatusFragment;
import com.cynozo.srickers.wastickerapps.StickerListFragment;
import com.cynozo.srickers.wastickerapps.CheckRequestBuilder;
import com.cynozo.srickers.wastickerapps.AdGate;
import com.cynozo.srickers.wastickerapps.RateDialog;
import com.cynozo.srickers.wastickerapps.StickerContentProvider;
import com.cynozo.view.MyApplication;
import com.rom4ek.arcnavigationview.ArcNavigationView;

import extra.com.Exit_Activity;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for storage-only requests (write plus read), made by checkStoragePermission and
     * showStoragePermissionRationale; onRequestPermissionsResult branches on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Request code for the three-permission request (write, read, camera) made by
     * showPermissionRationale; its results come back in that order.
     */
    private static final int STORAGE_CAMERA_REQUEST_CODE =111;
    BottomNavigationView bottomNavigation;

    ImageView menuButton;
    TextView titleView,countView;
    DrawerLayout drawerLayout;
    ArcNavigationView navigationView;
    /**
     * Bottom-bar item that onPageSelected last checked; it is null until the first page change,
     * and in that case item 0 is unchecked instead.
     */
    MenuItem selectedMenuItem;
    ViewPager viewPager;
    /**
     * The activity itself, held as a Context; the permission code casts it back to Activity, which
     * works only because it is this activity.
     */
    Context context=this;
    RateDialog rateDialog;
    /**
     * Filled by FetchAppDataTask from version_desc and shown as the message of
     * showAppUpdateDialog; it stays empty until a reply with that key arrives.
     */
    public static String updateDescription="";
    /**
     * Package id that the Update button of showAppUpdateDialog opens in the store; it comes from
     * the reply's Update_Package key.
     */
    public static String updatePackage = "";
    /**
     * Taken from result.status in the server reply; a reply without that key leaves the previous
     * value in place.
     */
    public static String serverStatus="";
    public static String serverStatusMessage="";
    /**
     * Set to true when the server's version string differs in any way from the installed
     * versionName and is not the literal "null".
     */
    public static boolean isUpdateAvailable=false;
    public static int selectedPage=0;
    /**
     * One map per element of the reply's appinfo array, keyed by the key* constants. It is null
     * until fetchAppData runs, then reset to an empty list before each fetch.
     */
    public static ArrayList<HashMap<String, String>> appList;
    JSONArray appInfoArray = null;
    /**
     * Each of these six keys is both the JSON field name read from an appinfo element and the key
     * that field is stored under in the appList map.
     */
    public static String keyAppIcon = "app_icon";
    public static String keyAppLink = "app_link";
    public static String keyAppName = "app_name";
    public static String keyIsNewForGrid = "is_new_for_grid";
    public static String keyDownloadCount = "download_count";
    public static String keyDownloadButton = "downloadbutton";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before setContentView so that any Fresco-backed views inflated by the layout
        // or its fragments find the image pipeline ready.
        Fresco.initialize(this);

        setContentView(R.layout.activity_main);

        // Runs on every create and may put an update dialog on screen before the rest of the UI is
        // wired.
        checkWhatsAppUpdate(context);
        getSupportActionBar().hide();
        // When both storage permissions are already held, the application is told at once;
        // otherwise checkStoragePermission starts a request and the notice is sent from
        // onRequestPermissionsResult.
        if (checkStoragePermission()){
            MyApplication.getInstance().onStoragePermissionGranted();
        }

        // RateDialog.init receives the context before a dialog is built; rateDialog is later shown
        // from onBackPressed.
        RateDialog.init(context);
        int color = context.getResources().getColor(R.color.colorPrimary);
        rateDialog = new RateDialog.Builder()
                .setTitle(getResources().getString(R.string.app_name))
                .setPrimaryColor(color)
                .setPositiveButtonColor(color)
                .setNegativeButtonColor(color)
                .setCancelable(true)
                .setThreshold(4)
                .build();
        // Only with ads enabled are the download report and app-list fetch made; otherwise appList
        // stays null, and the back key always leads to the rating dialog.
        if (AdGate.isAdEnabled(context)) {
            ServerRequest serverRequest = new ServerRequest(context);
            serverRequest.reportDownload(getPackageName());

            fetchAppData();
        }
        // The shared header views are reused here: backimg becomes the drawer toggle, the count
        // label is hidden and the title shows the app name.
        menuButton=(ImageView)findViewById(R.id.backimg);
        countView=(TextView) findViewById(R.id.textcount);
        titleView=(TextView) findViewById(R.id.titlename);

        countView.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setImageResource(R.drawable.ic_menu_drwer);
        titleView.setText(getResources().getString(R.string.app_name));
        // setimg works as a share button; onPageSelected hides it on page 1, where the search box
        // takes its place.
        findViewById(R.id.setimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdGate.shareApp(context);
            }
        });

        navigationView = (ArcNavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                    // Drawer items dr_1 to dr_5 map to pager pages 0 to 4. viewPager is assigned
                    // further down in onCreate, but it is set before any tap can reach this
                    // listener, and the page change then syncs the bottom bar through
                    // onPageSelected.
                    switch (menuItem.getItemId()) {
                        case R.id.dr_1:
                            viewPager.setCurrentItem(0);
                            break;
                        case R.id.dr_2:
                            viewPager.setCurrentItem(1);
                            break;

                        case R.id.dr_3:
                            viewPager.setCurrentItem(2);
                            break;
                        case R.id.dr_4:
                            viewPager.setCurrentItem(3);
                            break;
                        case R.id.dr_5:
                            viewPager.setCurrentItem(4);
                            break;
                        case R.id.nav_share:
                            AdGate.shareApp(context);
                            break;
                        case R.id.nav_rate:
                            AdGate.rateApp(context);
                            break;
                        case R.id.nav_more:
                            AdGate.moreApps(context);
                            break;
                        case R.id.nav_privavy:
                            AdGate.openPrivacyPolicy(context);
                            break;
                    }
                    // The drawer closes after every item, including share, rate, more apps and
                    // privacy policy, which do not change the page.
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);

                return true;
            }
        });
        // Checks the first drawer item to match page 0, which the pager shows first.
        navigationView.getMenu().getItem(0).setChecked(true);
        bottomNavigation = (BottomNavigationView)findViewById(R.id.navigation);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each bottom item checks the drawer item at the same index and moves the pager,
                // so the two menus stay in the same order as the pages.
                switch (item.getItemId()) {
                    case  R.id.nav_1:
                        navigationView.getMenu().getItem(0).setChecked(true);
                        viewPager.setCurrentItem(0);
                        break;
                    case  R.id.nav_2:
                        navigationView.getMenu().getItem(1).setChecked(true);
                        viewPager.setCurrentItem(1);
                        break;
                    case  R.id.nav_3:
                        navigationView.getMenu().getItem(2).setChecked(true);
                        viewPager.setCurrentItem(2);
                        break;
                    case  R.id.nav_4:
                        navigationView.getMenu().getItem(3).setChecked(true);
                        viewPager.setCurrentItem(3);
                        break;
                    case  R.id.nav_5:
                        navigationView.getMenu().getItem(4).setChecked(true);
                        viewPager.setCurrentItem(4);
                        break;
                }
                // Returning false keeps the bar from marking the tapped item itself;
                // onPageSelected checks the item at the new position instead.
                return false;
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public  void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public  void onPageSelected(int position) {
                // Unchecks the previously selected bottom item before the new one is checked
                // below, so only one item appears selected.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                }
                else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: "+position);
                // Publishes the visible page index through a static field on
                // StickerContentProvider for code outside this activity.
                StickerContentProvider.currentPage=position;

                // The search view is looked up, restyled in white and given fresh listeners on
                // every page change, not only once.
                final ImageView setimg=(ImageView) findViewById(R.id.setimg);
                final SearchView searchView=(SearchView)findViewById(R.id.imgsearch);

                EditText searchEditText = ((EditText) searchView.findViewById(R.id.search_src_text));
                searchEditText.setTextColor(getResources().getColor(R.color.white));
                searchEditText.setHintTextColor(getResources().getColor(R.color.white));
                ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_close);
                ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search);

                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        // Closing the search hides StickerStoreFragment's static results view and
                        // shows its category list again, then collapses the search field.
                        StickerStoreFragment.searchResultsView.setVisibility(View.GONE);
                        StickerStoreFragment.categoryContainer.setVisibility(View.VISIBLE);
                        searchView.onActionViewCollapsed();
                        return true;
                    }
                });
                // The search box is only shown on the store page
                if(position==1)
                {
                    setimg.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                }
                else{
                    setimg.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                }
                // Every text change filters the store's stickers at once; submit returns false,
                // which leaves submission to the default SearchView handling.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        StickerStoreFragment.filterStickers(newText);
                        return true;
                    }
                });
                // The page position is used directly as a bottom-menu index, so the page count in
                // setupViewPager must not exceed the number of bottom items (five).
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);
            }
        });
        setupViewPager(viewPager);
        drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The header menu button toggles the left drawer: it closes the drawer when open
                // and opens it otherwise.
                if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);

                }
                else
                    drawerLayout.openDrawer(Gravity.LEFT);

            }
        });


    }

    /**
     * The order of addFragment calls fixes the page indexes 0 to 4 that both menus and
     * onPageSelected rely on; StickerStoreFragment is page 1, the page that shows the search box.
     */
    private void setupViewPager(ViewPager viewPager) {
        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new StickerPackListFragment2());
        adapter.addFragment(new StickerStoreFragment());
        adapter.addFragment(new StickerPackListFragment());
        adapter.addFragment(new StatusFragment());
        adapter.addFragment(new StickerListFragment());
        viewPager.setAdapter(adapter);

    }

    /**
     * Shows a dialog that can't be cancelled; its one button opens this app's system details
     * screen so the user can grant a permission there by hand.
     */
    public void showSettingsDialog(String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelable(false);
        dialog.setConfirmText("Click Here");
        dialog.setTitleText("Permission Needed").setContentText(message).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets the settings screen start even though the call goes through a
                // Context reference.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns true below Android M, where permissions are granted at install, or when both storage
     * permissions are held. Otherwise it starts a request, either directly or after a rationale
     * dialog, and returns false; the outcome arrives later in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            // The rationale dialog is chosen only when both permissions report that a rationale
            // should be shown; in every other case the request goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                     && ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                showStoragePermissionRationale();
            }
            else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);

            }

            return false;
        }
    }

    /**
     * Explains why storage is needed, then re-requests both storage permissions under
     * PERMISSION_REQUEST_CODE once the user confirms.
     */
    public void showStoragePermissionRationale() {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelable(false);
        dialog.setConfirmText("Click Here");
        dialog.setTitleText("Permission Needed").setContentText(context.getString(R.string.permission_rationale)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.dismiss();
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }).show();
    }

    /**
     * Confirming requests write, read and camera together under STORAGE_CAMERA_REQUEST_CODE, so
     * the results arrive as three entries in that order.
     */
    public void showPermissionRationale(String message){
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelable(false);
        dialog.setConfirmText("Click Here");
        dialog.setTitleText("Permission Needed").setContentText(message).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {

                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, STORAGE_CAMERA_REQUEST_CODE);
                dialog.dismiss();

            }
        }).show();
    }

    /**
     * Routes by request code: storage plus camera results, or storage-only results. Any other code
     * is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case STORAGE_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0)
                {
                    // When both storage permissions are in the request, only grantResults[0], the
                    // write permission's result, decides whether storage counts as granted.
                    if (Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Arrays.asList(permissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                            MyApplication.getInstance().onStoragePermissionGranted();
                        }

                        else {

                            // A denied storage result shows the rationale again if the system
                            // allows it for both permissions; otherwise, for example after "don't
                            // ask again", it points the user to the settings screen.
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.READ_EXTERNAL_STORAGE))
                            {
                                showPermissionRationale(("Storage permission is needed for fetching images from Gallery"));
                            }
                            else
                            {
                                Toast.makeText(context,"Go to settings->Apps->permission and enable Storage permission",Toast.LENGTH_LONG).show();
                                showSettingsDialog("Go to permission and enable Storage permission");
                            }

                        }
                    }
                    else if (Arrays.asList(permissions).contains(Manifest.permission.CAMERA))
                    {
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.CAMERA)) {
                                showPermissionRationale(("Camera Permission is needed for Capture Image"));
                            } else {
                                Toast.makeText(context, "Go to settings->Apps->permission and enable Camera permission", Toast.LENGTH_LONG).show();
                                showSettingsDialog("Go to permission and enable Camera permission");
                            }

                        }
                    }
                    // Index 2 is the camera result in the write, read, camera order used by
                    // showPermissionRationale, so a denied camera is handled again here after the
                    // storage checks.
                    if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.CAMERA)) {
                            showPermissionRationale(("Camera Permission is needed for Capture Image"));
                        } else {
                            Toast.makeText(context, "Go to settings->Apps->permission and enable Camera permission", Toast.LENGTH_LONG).show();
                            showSettingsDialog("Go to permission and enable Camera permission");
                        }

                    }
                }
                break;
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0) {
                    // Only the first result (write storage) decides; on a grant the application is
                    // notified, matching the early path in onCreate.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        MyApplication.getInstance().onStoragePermissionGranted();

                    } else {

                        // A rationale is shown again only when both permissions still allow one;
                        // otherwise a toast and the settings dialog send the user to grant storage
                        // by hand.
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                &&   ActivityCompat.shouldShowRequestPermissionRationale((Activity) (context), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showStoragePermissionRationale();
                        }
                        else {
                            Toast.makeText(context,"Go to settings->Apps->permission and enable Storage permission",Toast.LENGTH_LONG).show();
                            showSettingsDialog("Go to permission and enable Storage permission");
                        }
                    }
                }

                break;

        }
    }

    /**
     * The back key first closes whichever drawer is open, left before right; only with both
     * drawers closed does it reach the exit flow.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else

        {
            try {
                // With a network and at least one app fetched into appList, Exit_Activity opens;
                // with no network or an empty or null list, the rating dialog shows. Any exception
                // in this block is swallowed.
                if (isNetworkAvailable())
                {
                    if (appList != null && appList.size()>0)
                    {
                        Intent it = new Intent(MainActivity.this, Exit_Activity.class);
                        // CLEAR_TASK together with NEW_TASK clears the task, so this activity is
                        // not left behind Exit_Activity.
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }
                    else
                    {
                        rateDialog.show(this);
                    }
                }
                else
                {
                    rateDialog.show(this);
                }

            }
            catch (Exception unused) {
            }
        }
    }

    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_right_menu item toggles the right-hand (END) drawer; other items fall through
        // to the default handling.
        if (id ==  R.id.action_right_menu) {
            if(drawerLayout.isDrawerOpen(GravityCompat.END))
            {
                drawerLayout.closeDrawer(GravityCompat.END);

            }
            else
                drawerLayout.openDrawer(GravityCompat.END);


            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Three cases: if com.whatsapp is enabled and its versionCode is below the threshold, the
     * update dialog shows; if only the w4b package is enabled, nothing happens; if neither is
     * enabled, the dialog shows. A failing lookup shows nothing.
     */
    public void checkWhatsAppUpdate(final Context context) {
        if (isPackageEnabled("com.whatsapp"))
        {
            try {
                // Older WhatsApp versions do not support stickers
                if (452574 > context.getPackageManager().getPackageInfo("com.whatsapp", 0).versionCode) {
                    showWhatsAppUpdateDialog(context);
                }
            } catch (Exception e) {
            }
        }
        else if (isPackageEnabled("com.whatsapp.w4b"))
        {

        }
        else{
            showWhatsAppUpdateDialog(context);
        }

    }

    /**
     * Returns the package's enabled flag, so an installed but disabled app counts as absent, and a
     * package that isn't installed gives false through NameNotFoundException.
     */
    private boolean isPackageEnabled(String pkgName) {

        boolean flag = false;
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            if (appInfo != null)
                flag = appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Does nothing without a network. Otherwise it replaces appList with a new empty list before
     * starting the task, so readers see no apps until the background parse adds them; the request
     * uses type "1" and this app's package name.
     */
    public void fetchAppData() {
        if (isNetworkAvailable()) {
            try {
                appList = new ArrayList<>();
                String packageName = getApplicationContext().getPackageName();
                new FetchAppDataTask("1", packageName).execute();
                return;
            } catch (Exception unused) {
            }
        }
    }
    /**
     * Counts a connection that is still being set up as available, not only a fully connected one.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Background fetch: builds the check request, assembles and decrypts the endpoint, makes a GET
     * with the request passed as the str parameter, and parses the JSON reply into MainActivity's
     * static fields and appList. These writes happen on the worker thread, and onPostExecute does
     * nothing with them.
     */
    class FetchAppDataTask extends AsyncTask<Void, Void, Void> {
        private String type;
        private String packageName;

        private   FetchAppDataTask(String type, String packageName) {
            this.type = type;
            this.packageName = packageName;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {

            // The request object from CheckRequestBuilder is serialized with toString, then
            // URL-encoded as UTF-8 below before it is sent.
            final String request = CheckRequestBuilder.buildCheckRequest(type, packageName).toString();
            String response = "";
            try {
                String url = null;
                try {
                    // The endpoint is stored encrypted: the literal is concatenated with two
                    // string resources and the whole Base64 text is decrypted as one piece, so the
                    // pieces must stay in this order.
                    url = "DtOCUJxINhg8B20CPC92XOwjq/sczFMSgGuEhJYj+BaAiO0PtCxVQBXUAYNN" + getResources().getString(R.string.enc1) + getResources().getString(R.string.enc2);
                    try {
                        url = decrypt(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The query parameter str= is appended directly to the decrypted text, which
                // therefore has to end ready for a parameter.
                response = HttpClient.fetchUrl(url + "str=" + URLEncoder.encode(request, "utf-8"));


            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the response becomes "-1". JSONObject("-1") then throws
                // JSONException because the text is a number, not an object, so no static field
                // changes.
                response = "-1";
            }

            if (response != null) {
                try {
                    JSONObject reply = new JSONObject(response);

                    // A reply without a result object leaves every static field and appList as
                    // they were.
                    if (reply.has("result")) {
                        JSONObject result = reply.getJSONObject("result");
                        if (result.has("status")) {
                            serverStatus=result.getString("status");
                            if (result.has("msg")) {
                                serverStatusMessage=result.getString("msg");
                            }
                        }
                        if (result.has("version")) {
                            String oldversion = "";
                            try {
                                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                oldversion = packageInfo.versionName;
                                String newversion = result.getString("version");
                                // The literal string "null" means no update. Any other mismatch
                                // counts as one, whether newer or older: installed "1.2" against
                                // server "1.1" also sets isUpdateAvailable to true.
                                if (newversion.equals("null")) {
                                    isUpdateAvailable = false;
                                } else if (!oldversion.equals(newversion)) {
                                    isUpdateAvailable = true;
                                } else {
                                    isUpdateAvailable = false;
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (result.has("version_desc")) {
                            updateDescription = result.getString("version_desc");
                        }
                        if (result.has("Update_Package")) {
                            updatePackage = result.getString("Update_Package");
                        }
                        // getJSONArray throws when appinfo is missing. Each entry must carry all
                        // six keys, or getString throws and the loop stops there, keeping what was
                        // added before: with three entries and the second missing download_count,
                        // appList holds one map.
                        appInfoArray = result.getJSONArray("appinfo");

                        for (int i = 0; i < appInfoArray.length(); i++) {
                            JSONObject app = appInfoArray.getJSONObject(i);
                            HashMap<String, String> appdetailsMap = new HashMap<String, String>();
                            appdetailsMap.put(keyAppName, app.getString(keyAppName));
                            appdetailsMap.put(keyAppLink, app.getString(keyAppLink));
                            appdetailsMap.put(keyDownloadCount, app.getString(keyDownloadCount));
                            appdetailsMap.put(keyAppIcon, app.getString(keyAppIcon));
                            appdetailsMap.put(keyIsNewForGrid, app.getString(keyIsNewForGrid));
                            appdetailsMap.put(keyDownloadButton, app.getString(keyDownloadButton));

                            appList.add(appdetailsMap);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Decrypts Base64 text with an AES key built from CryptoKeys.secretKey's bytes in the
         * platform default charset; the bare "AES" name leaves mode and padding to the provider's
         * defaults. Any failure returns null.
         */
        protected String decrypt(String strToDecrypt) {
            try {
                byte[] encryptionKey1 = CryptoKeys.secretKey.getBytes();
                SecretKeySpec secret = new SecretKeySpec(encryptionKey1, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secret);
                byte[] decryptedMessage = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
                return new String(decryptedMessage, "UTF-8");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Static so it can be used with any context. The dialog can't be cancelled, and Update opens
     * the com.whatsapp store listing through the market: scheme, falling back to the web listing
     * when no app handles that scheme.
     */
    public static void showWhatsAppUpdateDialog(final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme).create();
        alertDialog.setCancelable(false);

        alertDialog.setTitle("Update Whatsapp");
        alertDialog.setMessage("Whatsapp Sticker Availble in only Latest Version of Whatsapp please Update Your Whatsapp");

        // setButton and setButton2 are the older AlertDialog forms for the first and second
        // buttons, here Update and Later.
        alertDialog.setButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp")));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp")));
                }
            }
        });
        alertDialog.setButton2("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }
    /**
     * Unlike the WhatsApp dialog, this one stays cancellable. Its message and target package come
     * from the static fields FetchAppDataTask fills, so both are empty strings until a reply
     * supplies them.
     */
    public static void showAppUpdateDialog(final Context context)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme).create();

        alertDialog.setTitle("Update This App");
        alertDialog.setMessage(updateDescription);

        alertDialog.setButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // The package is read when the button is pressed, not when the dialog is built, so
                // it reflects the latest fetched value.
                final String appPackageName = updatePackage;
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }
    /**
     * Each resume reloads contents.json from the wasticker_stickers folder in internal files, if
     * present, and stores its stickerPacks list in the shared NetworkUtil.cachedPacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        File contentsFile = new File(getFilesDir() + File.separator + "wasticker_stickers" + File.separator + "contents.json");

        if(contentsFile.exists()) {
            String stickerPackPath = getFilesDir() + File.separator + "wasticker_stickers" + File.separator + "contents.json";
            try {
                String json = FileUtils.readFile(stickerPackPath);

                Gson gson = new Gson();
                // Gson maps the whole file onto WAStickerPack; a read error is only logged and
                // leaves the previous cache in place.
                WAStickerPack stickerPack = gson.fromJson(json, WAStickerPack.class);
                NetworkUtil.cachedPacks = stickerPack.stickerPacks;
            } catch (IOException e) {
                e.printStackTrace();
            }
            new StringBuilder("mWAStickerArray -------------->>>>  ").append(NetworkUtil.cachedPacks.size());
        }
    }
}
