/*
 * Lets the user pick gallery images, names a new sticker pack and hands it to WhatsApp. The
 * selection itself lives in the MyApplication singleton. The album, image and selected-image grids
 * and the sliding panel only show and change it, with their click listeners keeping the count
 * label and the other grids in step. The done button checks the name and a 3 to 30 sticker count
 * and saves the pack record to the "PACK" preferences. It then starts TrayImageTask for the tray
 * icon and AddStickerPackTask, which writes the WebP stickers, extends contents.json and asks
 * WhatsApp to enable the pack. WhatsApp's answer returns through onActivityResult with request
 * code 200.
 */
package com.cynozo.goodnight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynozo.srickers.model.Store;
import com.cynozo.srickers.wastickerapps.AdGate;
import com.cynozo.srickers.wastickerapps.FolderAdapter;
import com.cynozo.srickers.wastickerapps.ImageAlbumAdapter;
import com.cynozo.srickers.wastickerapps.ImageEntry;
import com.cynozo.srickers.wastickerapps.ItemClickListener;
import com.cynozo.srickers.wastickerapps.SelectedImagesAdapter;
import com.cynozo.srickers.wastickerapps.StickerContentProvider;
import com.cynozo.view.EmptyRecyclerView;
import com.cynozo.view.ExpandIconView;
import com.cynozo.view.MyApplication;
import com.cynozo.view.VerticalSlidingPanel;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity to select images and add them to WhatsApp as a new sticker pack
 */

public class ImageSelectionActivity extends AppCompatActivity implements VerticalSlidingPanel.PanelSlideListener{
    public static boolean isSelectionActive = false;

    /**
     * True when the launching intent carries "isFromCameraNotification". The selection is then
     * reset on open, and back returns to MainActivity after committing the selection.
     */
    public boolean fromCameraNotification = false;
    /**
     * True when the launching intent carries "extra_from_preview". Back and the Ok action then
     * finish with RESULT_OK, and the Clear menu item is removed.
     */
    public boolean fromPreview = false;
    public static ArrayList<ImageEntry> selectedImages = new ArrayList<>();

    private TextView imageCountText;

    private VerticalSlidingPanel slidingPanel;
    private View defaultHomePanel;
    private ExpandIconView expandIcon;

    private RecyclerView albumList;
    private RecyclerView imageAlbumList;
    private EmptyRecyclerView selectedList;

    private FolderAdapter albumAdapter;
    private ImageAlbumAdapter imageAlbumAdapter;
    private SelectedImagesAdapter selectedAdapter;

    private Button clearButton;
    private AppCompatTextView clearView, doneView;

    private MyApplication app;

    /**
     * Set to 40 by the Ok action view just before validateAndFinish runs.
     */
    private int doneCode;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set by onPause so that onResume refreshes the views only after the activity was really
     * paused, not on the first resume after onCreate.
     */
    boolean isPaused = false;
    Context context = this;
    /**
     * Every pack record saved under "SList". The done button appends to it and rewrites the whole
     * list as JSON, so it must hold the stored packs and not a fresh list.
     */
    List<Store> stickerPacks = new ArrayList<>();
    /**
     * Filled by AddStickerPackTask just before WhatsApp is launched, and echoed back to the caller
     * in the result intent for request 200.
     */
    String packId = "";
    String packName = "";

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Sets up the screen. The custom action bar must be inflated before the done listener is
     * attached, because the listener reads the pack-name field. The views are bound before the
     * adapters and listeners, since setupRecyclerViews and setupListeners use the fields bindViews
     * fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity_gr);
        overridePendingTransition(0,0);

        prefs = getSharedPreferences("PACK", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // A missing "SList" key means no pack has been saved yet. Both that case and a null parse
        // result end up as an empty, growable list, so the later add call cannot fail.
        String savedPacksJson=prefs.getString("SList",null);

        if (savedPacksJson != null) {
            stickerPacks = new ArrayList<>(Arrays.asList(new Gson().fromJson(savedPacksJson,Store[].class)));
        }else {
            stickerPacks = null;
        }

        if(stickerPacks == null){
            stickerPacks = new ArrayList<>();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        LayoutInflater factory = LayoutInflater.from(this);
        final View actionBarView = factory.inflate(R.layout.custom_actionbar_pack, null);
        getSupportActionBar().setCustomView(actionBarView);

        final AppCompatEditText packNameInput = (AppCompatEditText)actionBarView.findViewById(R.id.edt_pack);
        ImageView settingsButton = (ImageView)actionBarView.findViewById(R.id.setimg);
        // The gear icon in the custom action bar delegates to AdGate with this activity as
        // context.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AdGate.openSettings(context);
            }
        });

        ImageView doneButton = (ImageView) actionBarView.findViewById(R.id.img_done);
        // Validation happens in order: first an empty name, then the sticker count. Only when both
        // pass is anything written or any task started.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
                // Only an exact empty string is rejected, so a name made only of spaces passes.
                if (packNameInput.getText().toString().equals("")) {
                    new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setTitle(getResources().getString(R.string.app_name)).setMessage("Sticker pack name is empty").setPositiveButton("Ok", new FocusKeyboardListener(this)).show();
                } else if (app.getSelectedImages().size() < 3 || app.getSelectedImages().size() > 30) {
                    // Accepts 3 to 30 stickers inclusive. For example, 2 or 31 selected images
                    // show this dialog, while 3 and 30 go on to the else branch.
                    new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setTitle(getResources().getString(R.string.app_name)).setMessage("Sticker pack sticker count should be between 3 to 30 inclusive, it currently has " + app.getSelectedImages().size() + ".").setPositiveButton("Ok", new DismissDialogListener(this)).show();
                } else {

                    // The next id is one more than the stored number, prefixed with "00". Parsing
                    // drops leading zeros: stored "0" gives "001", then "001" parses to 1 and
                    // gives "002", and "009" gives "0010". The new id is written back at once, so
                    // a later press always gets a new number.
                    String newId = "00"+String.valueOf(Integer.parseInt(prefs.getString("id", "0")) + 1);
                    prefsEditor.putString("id", newId);
                    prefsEditor.apply();

                    Store newPack = new Store();
                    newPack.name = packNameInput.getText().toString();
                    newPack.identifier = newId;
                    newPack.downloaded = true;
                    // The pack record is added and saved before the tasks run. A pack therefore
                    // stays listed in preferences even if building its files or enabling it in
                    // WhatsApp fails later.
                    stickerPacks.add(newPack);

                    prefsEditor.putString("SList", new Gson().toJson(stickerPacks));
                    prefsEditor.apply();

                    // The tray icon is built from the first selected image into the same per-pack
                    // folder named by the new id that AddStickerPackTask writes its stickers into.
                    new TrayImageTask(null).execute(app.getSelectedImages().get(0).path,newId);
                    // Gets the id and the typed name as params[0] and params[1], which
                    // buildContentsJson uses as the pack identifier and the JSON name.
                    new AddStickerPackTask(ImageSelectionActivity.this, app.getSelectedImages()).execute(newId,packNameInput.getText().toString());
                }
            }

            // Used for the empty-name dialog. Its click gives focus back to the name field and
            // forces the soft keyboard open so the user can type at once, then closes the dialog.
            final class FocusKeyboardListener implements DialogInterface.OnClickListener {

                final View.OnClickListener listener;

                FocusKeyboardListener(final View.OnClickListener listener) {
                    this.listener = listener;
                }

                public final void onClick(DialogInterface dialog, int which) {
                    packNameInput.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    dialog.dismiss();
                }
            }

            // Used for the count dialog. Its click only closes the dialog and leaves the current
            // selection as it is.
            final class DismissDialogListener implements DialogInterface.OnClickListener {

                final View.OnClickListener listener;

                DismissDialogListener(final View.OnClickListener listener) {
                    this.listener = listener;
                }

                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        });

        // The application object must be assigned before setupRecyclerViews and setupListeners,
        // which read the selection count through it.
        this.app = MyApplication.getInstance();
        this.fromPreview = getIntent().hasExtra("extra_from_preview");
        this.fromCameraNotification = getIntent().hasExtra("isFromCameraNotification");
        this.bindViews();
        this.setupRecyclerViews();
        this.setupListeners();
    }

    /**
     * The scroll is posted 300 ms later on the album list rather than done at once.
     */
    public void scrollAlbumTo(final int position) {
        this.albumList.postDelayed(new Runnable() {
            @Override
            public void run() {
                albumList.scrollToPosition(position);
            }
        }, 300);
    }

    /**
     * Two or fewer selected images only show a toast. With more, the activity finishes with
     * RESULT_OK only when it was opened from the preview; otherwise nothing happens.
     */
    private void validateAndFinish() {
        if (this.app.getSelectedImages().size() <= 2) {
            Toast.makeText(this, R.string.too_few_stickers, Toast.LENGTH_LONG).show();
        } else if (this.fromPreview) {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Clears the shared selection first when opened from the camera notification, so the grids and
     * the count start empty. It then builds the horizontal album strip and the two four-column
     * grids, and points the selected grid at its empty placeholder.
     */
    private void setupRecyclerViews() {
        if (this.fromCameraNotification) this.app.resetSelection();

        this.albumAdapter = new FolderAdapter(this);
        this.imageAlbumAdapter = new ImageAlbumAdapter(this);
        this.selectedAdapter = new SelectedImagesAdapter(this);

        this.albumList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        this.albumList.setItemAnimator(new DefaultItemAnimator());
        this.albumList.setAdapter(this.albumAdapter);

        this.imageAlbumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        this.imageAlbumList.setItemAnimator(new DefaultItemAnimator());
        this.imageAlbumList.setAdapter(this.imageAlbumAdapter);

        // The selected grid is an EmptyRecyclerView, so the list_empty view is shown whenever the
        // selection has no items.
        this.selectedList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        this.selectedList.setItemAnimator(new DefaultItemAnimator());
        this.selectedList.setAdapter(this.selectedAdapter);
        this.selectedList.setEmptyView(findViewById(R.id.list_empty));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.imageCountText.setText(String.valueOf(this.app.getSelectedImages().size()));
    }

    private void bindViews() {
        this.imageCountText = (TextView) findViewById(R.id.tvImageCount);
        this.expandIcon = (ExpandIconView) findViewById(R.id.settings_drag_arrow);
        this.albumList = (RecyclerView) findViewById(R.id.rvAlbum);
        this.imageAlbumList = (RecyclerView) findViewById(R.id.rvImageAlbum);
        this.selectedList = (EmptyRecyclerView) findViewById(R.id.rvSelectedImagesList);
        this.slidingPanel = (VerticalSlidingPanel) findViewById(R.id.overview_panel);
        // Touches on the pane header drag the panel, and its slide events come back to this
        // activity through the PanelSlideListener methods below.
        this.slidingPanel.setEnableDragViewTouchEvents(true);
        this.slidingPanel.setDragView(findViewById(R.id.settings_pane_header));
        this.slidingPanel.setPanelSlideListener(this);
        this.defaultHomePanel = findViewById(R.id.default_home_screen_panel);
        this.clearButton = (Button) findViewById(R.id.btnClear);
    }

    /**
     * Keeps the views in step after each change to the shared selection. An album tap reloads the
     * image grid. A tap in the image grid or the selected grid updates the count and reloads the
     * other grid, since both read the same selection.
     */
    private void setupListeners() {
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAllStickers();
            }
        });
        this.albumAdapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object obj) {
                imageAlbumAdapter.notifyDataSetChanged();
            }
        });
        this.imageAlbumAdapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object obj) {
                imageCountText.setText(String.valueOf(app.getSelectedImages().size()));
                selectedAdapter.notifyDataSetChanged();
            }
        });
        this.selectedAdapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object obj) {
                imageCountText.setText(String.valueOf(app.getSelectedImages().size()));
                imageAlbumAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles two request codes. Request 999 swaps an edited image into its slot. Request 200 is
     * WhatsApp's answer to the enable-pack intent, which always finishes this screen with the pack
     * id and name.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The slot at pendingIndex is removed and a new entry is
        // inserted at the same index, so the edited image keeps its position. The result intent
        // must carry "ImgPath".
        if (requestCode == 999 && resultCode == RESULT_OK) {
            app.stickerSlots.remove(MyApplication.pendingIndex);
            ImageEntry imageEntry = new ImageEntry();
            imageEntry.setPath(intent.getExtras().getString("ImgPath"));

            app.stickerSlots.add(MyApplication.pendingIndex, imageEntry);
            refreshSelectedList();
        }
        switch (requestCode) {
            // A RESULT_OK with a non-null intent is passed on as RESULT_OK. Any other answer,
            // including a back press in WhatsApp, becomes RESULT_CANCELED, and the same id and
            // name extras are sent either way.
            case 200:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Intent result=new Intent();
                    result.putExtra("id",packId);
                    result.putExtra("name",packName);
                    setResult(Activity.RESULT_OK,result);
                    finish();
                } else {
                    Intent result=new Intent();
                    result.putExtra("id",packId);
                    result.putExtra("name",packName);
                    setResult(Activity.RESULT_CANCELED,result);
                    finish();
                }
                break;
        }
    }

    /**
     * Swaps in a new SelectedImagesAdapter and layout manager instead of notifying the existing
     * adapter, so the replaced slot is read again from scratch.
     */
    private void refreshSelectedList() {
        this.selectedAdapter = new SelectedImagesAdapter(this);
        this.selectedList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        this.selectedList.setItemAnimator(new DefaultItemAnimator());
        this.selectedList.setAdapter(this.selectedAdapter);
        this.selectedList.setEmptyView(findViewById(R.id.list_empty));
    }

    /**
     * The selection may change while this activity is paused. It is stored in the application
     * object, so the count and both grids are reread here.
     */
    public void onResume() {
        super.onResume();
        if (this.isPaused) {
            this.isPaused = false;
            this.imageCountText.setText(String.valueOf(this.app.getSelectedImages().size()));
            this.imageAlbumAdapter.notifyDataSetChanged();
            this.selectedAdapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        super.onPause();
        this.isPaused = true;
    }

    /**
     * The menu action views are plain text views styled in code: "Clear" empties the selection,
     * and " Ok " sets doneCode and runs the count check. The editor is rebuilt on the same "PACK"
     * file used in onCreate.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_selection, menu);
        prefsEditor = getSharedPreferences("PACK", MODE_PRIVATE).edit();
        this.clearView = (AppCompatTextView)MenuItemCompat.getActionView(menu.findItem(R.id.menu_clear));
        this.clearView.setText("Clear");
        this.clearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.clearView.setGravity(Gravity.CENTER);
        this.clearView.setPadding(0, 0, (int)this.getResources().getDimension(R.dimen._10dp), 0);
        this.clearView.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.doneView = (AppCompatTextView)MenuItemCompat.getActionView(menu.findItem(R.id.menu_done));
        this.doneView.setText(" Ok ");
        this.doneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.doneView.setGravity(Gravity.CENTER);
        this.doneView.setPadding(0, 0, (int)this.getResources().getDimension(R.dimen.dp_4), 0);
        this.doneView.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.clearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clearAllStickers();
            }
        });
        this.doneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doneCode = 40;
                validateAndFinish();
            }
        });
        // Removing Clear here still leaves the listener set above on the removed view, so it
        // simply never shows.
        if (this.fromPreview) {
            menu.removeItem(R.id.menu_clear);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow goes through onBackPressed, so it follows the same panel, notification and
     * preview rules as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks, in order, an open panel, a camera-notification launch, a preview launch and a normal
     * launch. The panel check comes first, so one back press only collapses the panel and never
     * leaves the screen.
     */
    public void onBackPressed() {
        if (this.slidingPanel.isPanelExpanded()) {
            this.slidingPanel.collapsePanel();
        } else if (this.fromCameraNotification) {
            // MainActivity is started before the selection is committed and this screen finishes,
            // so the user lands on the main screen rather than leaving the app.
            this.startActivity(new Intent(ImageSelectionActivity.this, MainActivity.class));
            this.app.commitSelection();
            this.finish();
        } else if (this.fromPreview) {
            // Finishes with RESULT_OK without committing the selection here.
            setResult(RESULT_OK);
            finish();
        } else {
            // Forgets removed slots and commits the selection, then sets MainActivity.selectedPage
            // to 1 before normal back handling closes the screen.
            app.removedSlots.clear();
            app.commitSelection();
            MainActivity.selectedPage = 1;
            super.onBackPressed();
        }
    }

    /**
     * The arrow icon follows the slide fraction directly. The default home panel is shown once the
     * offset reaches 0.005 and hidden below it, and the visibility checks avoid setting the same
     * value again on every slide event.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (this.expandIcon != null) {
            this.expandIcon.setFraction(slideOffset, false);
        }

        if (slideOffset >= 0.005F) {
            if (this.defaultHomePanel != null && this.defaultHomePanel.getVisibility() != View.VISIBLE) {
                this.defaultHomePanel.setVisibility(View.VISIBLE);
            }
        } else if (this.defaultHomePanel != null && this.defaultHomePanel.getVisibility() == View.VISIBLE) {
            this.defaultHomePanel.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the home panel and switches the selected-images adapter into its expanded mode, then
     * rebinds every row so the new mode shows at once.
     */
    public void onPanelExpanded(View panel) {
        if (this.defaultHomePanel != null) {
            this.defaultHomePanel.setVisibility(View.GONE);
        }

        this.selectedAdapter.expanded = true;
        this.selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses onPanelExpanded: the home panel shows again and the adapter leaves its expanded
     * mode.
     */
    public void onPanelCollapsed(View panel) {
        if (this.defaultHomePanel != null) {
            this.defaultHomePanel.setVisibility(View.VISIBLE);
        }

        this.selectedAdapter.expanded = false;
        this.selectedAdapter.notifyDataSetChanged();
    }

    public void onPanelAnchored(View panel) {
    }

    public void onPanelShown(View panel) {
    }

    /**
     * Removes items from the last index down to 0, so each removeAt call works on an index that
     * earlier removals have not shifted. Counting up would skip every second item.
     */
    private void clearAllStickers() {
        for (int i = this.app.getSelectedImages().size() - 1; i >= 0; --i) {
            this.app.removeAt(i);
        }

        this.imageCountText.setText("0");
        this.selectedAdapter.notifyDataSetChanged();
        this.imageAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on a background thread to write the sticker files and build a JSON fragment for one
     * pack. Back on the UI thread, it splices that fragment into contents.json and launches
     * WhatsApp's enable intent. The fragment is kept in the json field, and the doInBackground
     * result is not used.
     */
    final class AddStickerPackTask extends AsyncTask<String, Void, String> {

        /**
         * The same list object the activity read from the application object, not a copy.
         */
        ArrayList<ImageEntry> images;

        public AddStickerPackTask(ImageSelectionActivity activity, ArrayList<ImageEntry> addedImages) {
            this.activity = activity;
            this.images = addedImages;
            json = new StringBuilder();
        }

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it cannot be cancelled and
         * blocks the screen while the task runs.
         */
        ProgressDialog progressDialog;
        ImageSelectionActivity activity;

        StringBuilder json;
        String packIdentifier = "";
        String packTitle = "";

        @Override
        protected String doInBackground(String... params) {

            return buildContentsJson(params);
        }


        /**
         * Writes files/wasticker_stickers/<dir>/<baseName>.webp. It returns null when the image
         * cannot be decoded or resized, or when writing fails.
         */
        private String saveWebpSticker(String path, String baseName, String dir) {
            // The folder is files/wasticker_stickers/<dir>, where dir is the pack id, and mkdirs
            // also creates the wasticker_stickers parent the first time.
            try {
                File packDir = new File(getBaseContext().getFilesDir().getPath() + File.separator + "wasticker_stickers", dir);
                if (!packDir.exists()) packDir.mkdirs();
                String stickerPath = packDir.getAbsolutePath() + "/" + baseName + ".webp";
                // decodeFile gives null for a missing or unreadable file. resizeTo512 then throws
                // on getWidth, catches it and returns null, which the next check turns into a
                // skipped sticker.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bitmap = resizeTo512(bitmap);

                if (bitmap == null) return null;

                // WEBP at quality 80 on a 512x512 canvas, so every sticker file written has the
                // same square size, whatever the source image's shape.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(stickerPath));
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, out);
                out.flush();
                out.close();
                return stickerPath;
            } catch (FileNotFoundException e) {
                e.toString();
            } catch (IOException e) {
                e.toString();
            }
            return null;
        }

        /**
         * Scales the image into a transparent 512x512 bitmap with ScaleToFit.CENTER, which keeps
         * the aspect ratio and centres it. For example, a 1024x512 image is scaled by 0.5 to
         * 512x256 and drawn 128 px from the top, leaving transparent bands above and below.
         */
        private Bitmap resizeTo512(Bitmap image) {
            try {
                int newW = 512;
                int newH = 512;

                Bitmap outB = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(outB);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.TRANSPARENT);
                canvas.drawRect(0, 0, newW, newH, paint);

                Matrix transformation = new Matrix();

                RectF source = new RectF(0, 0, image.getWidth(), image
                        .getHeight());
                RectF destination = new RectF(0, 0, newW, newH);
                transformation.setRectToRect(source, destination,
                        Matrix.ScaleToFit.CENTER);

                canvas.drawBitmap(image, transformation, new Paint(
                        Paint.FILTER_BITMAP_FLAG));

                return outB;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The fragment begins with a comma, so it can only follow an existing pack object in
         * contents.json. The name goes through JSONObject.quote, so quotes and backslashes in user
         * text are escaped, while the identifier is inserted as is.
         */
        private String buildContentsJson(String... params) {
            packIdentifier = params[0];
            packTitle = params[1];
            json.append(",{" +
                    "\"identifier\": \"" + packIdentifier + "" +
                    "\"," +
                    "\"name\":" + JSONObject.quote(packTitle) +
                    "," +
                    "\"publisher\":\"You\"," +
                    "\"tray_image_file\":" + "\"tray.png\"," +
                    "\"publisher_email\":\"\"," +
                    "\"publisher_website\":\"\"," +
                    "\"privacy_policy_website\":\"\"," +
                    "\"license_agreement_website\":\"\"," +
                    "" +
                    "\"stickers\":[");
            for (int i = 0; i < images.size(); i++) {
                // Only the first 30 images are converted, whatever the list's size. Images beyond
                // that are ignored.
                if (i < 30) {
                    // Files are named by their 1-based position in the selection, such as 1.webp
                    // and 2.webp. A failed image leaves a gap in the numbering and adds no JSON
                    // entry.
                    String stickerPath = saveWebpSticker(images.get(i).path, (i + 1) + "", params[0]);
                    if (stickerPath != null) {
                        File f = new File(stickerPath);

                        int size = (int) f.length();
                        byte[] bytes = new byte[size];
                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Adds the comma only between entries. The first sticker written follows
                        // the opening "[" directly, and each later one gets ",{", so failed images
                        // never leave a dangling comma.
                        if (json.charAt(json.length() - 1) == '[') {
                            json.append("{");
                        } else {
                            json.append(",{");
                        }

                        // Only the file name after the last "/" goes into image_file, so the entry
                        // is relative to the pack folder. Every sticker gets the same two fixed
                        // emoji strings.
                        json.append("\"image_file\":\"" + stickerPath.substring(stickerPath.lastIndexOf("/") + 1) + "\"," +"\"emojis\": [\"☕\",\"\uD83D\uDE42\"]}");
                    }
                }
            }
            // Closes the stickers array and the pack object. With no sticker written, the array
            // stays empty as "[]".
            json.append("]}");


            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Reads and writes the shared contents.json directly under wasticker_stickers, not
            // inside the per-pack folder.
            String filePath = getBaseContext().getFilesDir()
                    + File.separator + "wasticker_stickers" + File.separator + "contents.json";

            try {
                writeContentsAndLaunchWhatsApp(filePath, json.toString());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            progressDialog.dismiss();
        }

        /**
         * Rebuilds the whole file in memory, inserts the pack fragment before the closing
         * characters and writes the file back. It then calls insert on the sticker provider's URI
         * with null values and asks WhatsApp, by intent, to enable the pack. Id and name are
         * stored on the activity first so onActivityResult can return them.
         */
        private void writeContentsAndLaunchWhatsApp(String jsonFilePath, String jsonStringtoAppend) throws Throwable {
            try {
                BufferedReader original = new BufferedReader(new FileReader(jsonFilePath));
                StringBuilder jsonBuilder = new StringBuilder();
                String line;
                // Each line read gets the platform separator added back, because readLine strips
                // it, and this keeps the file's line structure when it is written back.
                char[] lineSeparator = System.getProperty("line.separator").toCharArray();
                while ((line = original.readLine()) != null) {
                    jsonBuilder.append(line);
                    jsonBuilder.append(lineSeparator);
                }
                jsonBuilder.deleteCharAt(jsonBuilder.length() - 1); //drop the trailing line separator
                original.close();
                // For example, a file ending "}" then a line "]}" ends, after the trim above, with
                // "}\n]}". Inserting at length minus 3 puts ",{...}" right after the last "}",
                // giving "},{...}\n]}". Any other file ending would put the fragment in the wrong
                // place.
                jsonBuilder.insert(jsonBuilder.length() - 3, jsonStringtoAppend); //3 is for the \n]}
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(jsonFilePath)));
                try {
                    writer.write(jsonBuilder.toString());
                } finally {
                    writer.close();
                }
                // Notifies StickerContentProvider through its URI with null values, before
                // WhatsApp is asked to read the pack.
                this.activity.getContentResolver().insert(StickerContentProvider.CONTENT_URI, null);
                activity.packId = packIdentifier;
                activity.packName = packTitle;

                // The extras are the pack id, the provider authority and the pack name. They must
                // match the identifier written into contents.json, or the pack cannot be found.
                Intent intent = new Intent();
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                intent.putExtra("sticker_pack_id", packIdentifier);
                intent.putExtra("sticker_pack_authority", StickerContentProvider.CONTENT_AUTHORITY);
                intent.putExtra("sticker_pack_name", packTitle);
                try {
                    // Request code 200 routes WhatsApp's answer to the branch in onActivityResult
                    // that finishes this screen. When no app handles the action, only a toast is
                    // shown and the screen stays open.
                    activity.startActivityForResult(intent, 200);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this.activity, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this.activity, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.activity,R.style.MyDialogTheme);
            progressDialog.setMessage("Adding to WhatsApp...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Builds the pack's 96x96 tray.png from one image path (params[0]) into the pack folder named
     * by params[1].
     */
    final class TrayImageTask extends AsyncTask<String, Void, String> {


        ImageSelectionActivity activity;

        TrayImageTask(ImageSelectionActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            return createTrayImage(params[0], params[1]);
        }

        private String createTrayImage(String path, String dir) {
            try {
                File packDir = new File(getBaseContext().getFilesDir().getPath() + File.separator + "wasticker_stickers", dir);
                if (!packDir.exists()) packDir.mkdirs();
                String trayPath = packDir.getAbsolutePath() + "/tray.png";
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // A file that cannot be decoded writes no tray icon, and the task returns null.
                if (bitmap == null) return null;
                Bitmap outB = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(outB);
                Paint paint = new Paint();
                paint.setColor(Color.TRANSPARENT);
                canvas.drawRect(0, 0, 96, 96, paint);

                Matrix transformation = new Matrix();
                RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF destination = new RectF(0, 0, 96, 96);
                // ScaleToFit.CENTER keeps the aspect ratio and centres the image. For example, a
                // 300x150 image is scaled to 96x48 and drawn 24 px from the top on a transparent
                // square.
                transformation.setRectToRect(source, destination, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(bitmap, transformation, null);

                OutputStream out = new BufferedOutputStream(new FileOutputStream(trayPath));
                // PNG is lossless, so the quality value 80 has no effect on the written file.
                outB.compress(Bitmap.CompressFormat.PNG, 80, out);

                out.flush();
                out.close();
                return trayPath;
            } catch (FileNotFoundException e) {
                e.toString();
            } catch (IOException e) {
                Log.e("debug_log", e.toString());
            }
            return null;
        }

    }
}
