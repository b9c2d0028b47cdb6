/*
 * Shows a sticker pack built from image paths passed in the launching intent, lets the user add it
 * to WhatsApp, and shows a banner ad. onCreate reads the "list", "name" and "id" extras and
 * restores saved pack records from the "PACK" preferences. It fills a grid whose column count a
 * global layout listener recomputes, and starts PackCheckTask, which hides or shows the add
 * button. Tapping the button either sends the enable-pack intent at once for a known identifier,
 * or runs addPackToWhatsApp. That method records a new identifier, writes tray.png and WebP
 * stickers on background tasks, and splices the pack into contents.json before sending the intent.
 * onActivityResult rechecks the pack and may show a follow-up dialog, while ad loading falls back
 * from native banner to banner to AdMob on errors.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.gson.Gson;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.Store;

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
import java.util.Iterator;
import java.util.List;

public class CustomDetailsPage_B extends AppCompatActivity {
    StickerAdapter adapter;
    TextView authorView;
    ImageView trayImageView;
    TextView packNameView;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView stickerList;
    /**
     * Column count last applied by updateSpanCount. It starts at 0 while the layout manager starts
     * with one column, so the first computed count other than 0 is pushed to the manager.
     */
    private int spanCount;

    ImageView alreadyAddedView;
    RelativeLayout progressLayout;
    /**
     * Replaced in onCreate by the intent's "list" extra; the adapter, the add task and the click
     * listener all read this list.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();

    private RelativeLayout nativeAdLayout, adContainer;
    private LinearLayout bannerAdView;
    private NativeBannerAd nativeBannerAd;

    /**
     * Set in onCreate when the intent's "id" extra is not the text "null"; AddButtonClickListener
     * then only sends the enable intent and writes no files.
     */
    boolean hasExtraId = false;
    /**
     * Set in onCreate when a saved record has the same name as the intent's "name" extra.
     */
    boolean packAdded = false;
    /**
     * Pack records saved as JSON under "SList" in the "PACK" preferences; records are matched to
     * this screen by name, not by identifier.
     */
    List<Store> packStores = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Latest PackCheckTask; an AsyncTask runs only once, so each check builds a new one, and
     * onPause cancels whichever is current.
     */
    private PackCheckTask checkTask;
    /**
     * Identifier and name sent with the enable-pack intent; filled in onCreate from the intent or
     * from a matching saved record.
     */
    String packId = "";
    String packName = "";

    /**
     * The activity itself, bound at construction and handed to dialogs and ad views that need a
     * Context.
     */
    Context appContext = this;
    TextView packSizeView;
    /**
     * The "HOME" preferences, whose "MODENATIVE" value onCreate toggles between "1" and "2".
     */
    public SharedPreferences nativeModePrefs;
    public SharedPreferences.Editor nativeModeEditor;

    /**
     * Built when the activity is constructed and registered on the sticker list in onCreate.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new SpanCountListener(this);

    /**
     * Acts only when the count changes, so repeated layout passes with the same width do not
     * rebind every cell. notifyDataSetChanged makes the adapter rebind into the new grid; it is
     * skipped while no adapter exists.
     */
    static void updateSpanCount(CustomDetailsPage_B activity, int spanCount) {
        if (activity.spanCount != spanCount) {
            activity.gridLayoutManager.setSpanCount(spanCount);
            activity.spanCount = spanCount;
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The already-added view is also the add button, since onCreate sets its click listener. A
     * pack added to WhatsApp hides the button and any other shows it. The progress overlay is
     * hidden in both cases.
     */
    static void setAlreadyAddedVisible(CustomDetailsPage_B activity, Boolean added) {
        activity.progressLayout.setVisibility(View.GONE);

        if (added) {
            activity.alreadyAddedView.setVisibility(View.GONE);
        } else {
            activity.alreadyAddedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background task that renders the source image as the pack's 96 by 96 tray.png. execute must
     * get two strings: the source image path and the pack identifier.
     */
    final class TrayImageTask extends AsyncTask {
        final CustomDetailsPage_B activity;

        /**
         * Fewer than two strings throws ArrayIndexOutOfBoundsException.
         */
        protected final String runTrayTask(String... trayPath) {
            return saveTrayImage(trayPath[0], trayPath[1]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // addPackToWhatsApp passes a String[], which as an Object[] becomes the params array
            // itself, so this cast succeeds.
            return this.runTrayTask((String[]) params);
        }

        TrayImageTask(CustomDetailsPage_B a) {
            this.activity = a;
        }


        /**
         * Writes to files/wasticker_stickers/<identifier>/tray.png, the folder where
         * AddToWhatsAppTask puts that pack's stickers. Returns the path, or null when the source
         * can't be decoded or writing fails.
         */
        private String saveTrayImage(String filePath, String identifier) {
            try {
                String webpDirPath = this.activity.getFilesDir().getPath() + File.separator + "wasticker_stickers";
                File webpDir = new File(webpDirPath, identifier);
                if (!webpDir.exists()) {
                    webpDir.mkdirs();
                }

                String newPath = webpDir.getAbsolutePath() + "/tray.png";
                Bitmap source = BitmapFactory.decodeFile(filePath);
                // decodeFile gives null for a missing or non-image file; returning here avoids
                // creating an empty tray file.
                if (source == null) return null;

                // ARGB_8888 keeps an alpha channel, so the margins left by aspect-ratio scaling
                // stay transparent.
                Bitmap dummyBitmap = Bitmap.createBitmap(96, 96,
                        Bitmap.Config.ARGB_8888); // 96, 96

                Canvas dummyCanvas = new Canvas(dummyBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.TRANSPARENT);
                dummyCanvas.drawRect(
                        new Rect(0, 0,
                                96,
                                96),
                        paint);

                Matrix mat = new Matrix();
                RectF dst = new RectF();
                dst.set(0, 0, dummyBitmap.getWidth(), dummyBitmap.getHeight());
                RectF src = new RectF();
                src.set(0, 0, source.getWidth(), source.getHeight());

                // CENTER keeps the aspect ratio, fits the whole image and centres it. For example
                // a 400 by 200 source scales by 0.24 to 96 by 48 and sits 24 pixels from the top.
                mat.setRectToRect(src, dst,
                        Matrix.ScaleToFit.CENTER);

                dummyCanvas.drawBitmap(source, mat, null);

                OutputStream output;
                output = new BufferedOutputStream(
                        new FileOutputStream(newPath));
                // PNG is lossless, so Bitmap.compress ignores the quality value of 60 here.
                dummyBitmap.compress(Bitmap.CompressFormat.PNG, 60, output);

                output.flush();
                output.close();
                return newPath;
            } catch (FileNotFoundException e) {
                e.toString();
            } catch (IOException e) {
                e.toString();
            }
            return null;
        }
    }
    /**
     * Static nested task that reaches the activity through its field. onPreExecute shows a
     * blocking dialog, doInBackground writes the stickers and builds the pack's JSON, and
     * onPostExecute merges that JSON into contents.json and fires the enable intent. execute takes
     * the pack identifier, then the pack name.
     */
    static final class AddToWhatsAppTask extends AsyncTask {
        ProgressDialog progressDialog;
        String packIdentifier = "";
        String packName = "";
        final CustomDetailsPage_B activity;

        ArrayList<String> stickerPaths;
        /**
         * Holds one pack object as JSON text, starting with a comma so it can follow an existing
         * entry in contents.json.
         */
        StringBuilder contentsBuilder;

        protected final String generateContents(String... identifiers) {
            return this.buildContents(identifiers);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String[] given to execute arrives as this same array, so the cast succeeds.
            return this.generateContents((String[]) params);
        }

        public AddToWhatsAppTask(CustomDetailsPage_B activity, ArrayList<String> paths) {
            this.activity = activity;
            this.stickerPaths = paths;
            contentsBuilder = new StringBuilder();
        }

        /**
         * Draws the bitmap centred and fitted into a transparent 512 by 512 canvas with bitmap
         * filtering for smoother scaling. A null input makes getWidth throw, and the catch turns
         * that into a null result, which saveWebp treats as a failed file.
         */
        private static Bitmap scaleToSticker(Bitmap bitmap) {
            try {
                // mutable so can draw inside it
                Bitmap dummyBitmap = Bitmap.createBitmap(512,
                        512, Bitmap.Config.ARGB_8888); // 512 , 512
                Canvas dummyCanvas = new Canvas(dummyBitmap);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setColor(Color.TRANSPARENT);
                dummyCanvas.drawRect(
                        new Rect(0, 0,
                                512,
                                512),
                        paint);

                Matrix mat = new Matrix();
                RectF dst = new RectF();
                dst.set(0, 0, dummyBitmap.getWidth(), dummyBitmap.getHeight());
                RectF src = new RectF();
                src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // For example a 1024 by 768 image scales by 0.5 to 512 by 384, leaving 64
                // transparent rows above and below.
                mat.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

                dummyCanvas.drawBitmap(bitmap, mat, new Paint(Paint.FILTER_BITMAP_FLAG));

                return dummyBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Escapes backslashes and quotes so the value can be embedded in a JSON string literal
        private static String escapeJson(String value) {
            if (value == null) {
                return null;
            }
            // Backslashes are doubled first; doing quotes first would double the backslash just
            // added before each quote. For example a"b\ becomes a\"b\\. A null name returns null,
            // which string concatenation writes as the text null.
            return value.replace("\\", "\\\\").replace("\"", "\\\"");
        }

        /**
         * Writes <filename>.webp into files/wasticker_stickers/<identifier>, making the folders on
         * first use. Returns the new path, or null when decoding, scaling or writing fails.
         */
        private String saveWebp(String filePath, String filename,
                                String identifier) {
            try {
                String webpDirPath = this.activity.getFilesDir().getPath() + File.separator + "wasticker_stickers";
                File webpDir = new File(webpDirPath, identifier);
                if (!webpDir.exists()) {
                    webpDir.mkdirs();
                }
                String newPath = webpDir.getAbsolutePath() + "/" + filename
                        + ".webp";

                Bitmap out = BitmapFactory.decodeFile(filePath);
                out = scaleToSticker(out);

                if (out == null) {
                    return null;
                }

                OutputStream webpOutputStream;
                webpOutputStream = new BufferedOutputStream(
                        new FileOutputStream(newPath));
                // Lossy WebP at quality 70 on the 512 by 512 bitmap from scaleToSticker.
                out.compress(Bitmap.CompressFormat.WEBP, 70, webpOutputStream);
                webpOutputStream.flush();
                webpOutputStream.close();
                return newPath;
            } catch (FileNotFoundException e) {
                e.toString();
            } catch (IOException e) {
                e.toString();
            }

            return null;
        }

        /**
         * Runs on the background thread. identifiers[0] is the pack identifier and identifiers[1]
         * is its name. Always returns null; the result stays in contentsBuilder, which
         * finishAdding reads on the main thread.
         */
        private String buildContents(String... identifiers) {
            packIdentifier = identifiers[0];
            packName = identifiers[1];
            // The tray entry names tray.png, the file TrayImageTask writes into the same folder.
            // Publisher is fixed to "You", and the link fields are empty strings.
            contentsBuilder.append(",{" + "\"identifier\": " + "\""
                    + packIdentifier + "\""
                    + "," + "\"name\":" + "\"" + escapeJson(packName) + "\","
                    + "\"publisher\":\"You\","
                    + "\"tray_image_file\":\"tray.png\","
                    + "\"publisher_email\":\"\"," + "\"publisher_website\":\"\","
                    + "\"privacy_policy_website\":\"\","
                    + "\"license_agreement_website\":\"\","
                    + "\"stickers\":[");


            for (int i = 0; i < stickerPaths.size(); i++) {
                // Only the first 30 paths are converted, named 1.webp through 30.webp by position.
                // With 35 paths, the last five are skipped; a path that fails to convert leaves a
                // gap, for example 1, 3, 4.
                if (i < 30) {
                    String path = saveWebp(stickerPaths.get(i), "" + (i + 1), identifiers[0]);

                    if (path != null) {
                        File file = new File(path);

                        int size = (int) file.length();
                        byte[] bytes = new byte[size];
                        try {
                            BufferedInputStream buf = new BufferedInputStream(
                                    new FileInputStream(file));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The first sticker directly follows the opening bracket and takes no
                        // comma; each later one is prefixed with a comma.
                        if (contentsBuilder.charAt(contentsBuilder.length() - 1) == '[') {
                            contentsBuilder.append("{");
                        } else {
                            contentsBuilder.append(",{");
                        }
                        // image_file is only the name after the last slash, for example 7.webp,
                        // since it resolves inside the pack folder. Every sticker gets the same
                        // two emoji.
                        contentsBuilder.append("\"image_file\":"+ "\""
                                + path.substring(path.lastIndexOf("/") + 1)
                                + "\""
                                + ",\"emojis\": [\"\u2615\",\"\uD83D\uDE42\"]" + "}");


                    }
                }

            }


            // Closes the stickers array and the pack object; if no sticker was written, the array
            // is empty.
            contentsBuilder.append("]}");

            return null;
        }


        /**
         * Reads contents.json line by line, drops the final line separator, and inserts the pack
         * fragment so that the file's last three characters stay after it. It rewrites the file,
         * calls the sticker content provider, then asks WhatsApp to enable the pack.
         */
        private void writeContentsJson(String filePath, String metadata) throws Throwable {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
                StringBuilder builder = new StringBuilder();
                String lineSeparator = System.getProperty("line.separator");
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                    builder.append(lineSeparator);
                }
                // Android's line separator is a single "\n", so removing one character drops the
                // separator appended after the last line. An empty file has nothing to remove and
                // throws StringIndexOutOfBoundsException, which finishAdding's catch receives.
                builder.deleteCharAt(builder.length() - 1);
                bufferedReader.close();
                builder.insert(builder.length() - 3, metadata);


                // FileWriter truncates the file, so the whole rebuilt text replaces the old
                // content.
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(filePath)));

                try {
                    writer.write(builder.toString());
                    writer.close();
                    // An insert with no values on StickerContentProvider.CONTENT_URI runs after
                    // the new file is written and before WhatsApp is asked to read the pack.
                    activity.getContentResolver().insert(
                            StickerContentProvider.CONTENT_URI, null);


                    Intent intent = new Intent();
                    // Request code 200 is the one onActivityResult checks; the authority tells
                    // WhatsApp which provider serves the pack identified by sticker_pack_id.
                    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                    intent.putExtra("sticker_pack_id", packIdentifier);
                    intent.putExtra("sticker_pack_authority",
                            StickerContentProvider.CONTENT_AUTHORITY);
                    intent.putExtra("sticker_pack_name", packName);
                    try {
                        this.activity.startActivityForResult(intent, 200);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this.activity,
                                R.string.error_adding_sticker_pack,
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (Throwable ex) {
                    writer.close();
                    throw ex;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this.activity, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs on the main thread after doInBackground and targets
         * files/wasticker_stickers/contents.json. The dialog is dismissed whether or not the write
         * succeeded, because every throwable is caught first.
         */
        protected final void finishAdding(String result) {
            super.onPostExecute(result);
            StringBuilder fs = new StringBuilder();

            String filesDir = activity.getFilesDir() + File.separator
                    + "wasticker_stickers" + File.separator;
            fs.append(filesDir).append("contents.json");

            try {
                writeContentsJson(fs.toString(), contentsBuilder.toString());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            progressDialog.dismiss();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The dialog can't be cancelled by back or an outside touch, so it stays until
            // finishAdding dismisses it.
            this.progressDialog = new ProgressDialog(activity, R.style.MyDialogTheme);
            progressDialog.setMessage("Adding to WhatsApp...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            this.finishAdding((String) result);
        }
    }

    /**
     * Checks on a background thread whether a pack identifier is already known to WhatsApp. The
     * progress overlay shows before the check, and onPostExecute hides it and sets the add button.
     */
    final class PackCheckTask extends AsyncTask {
        final CustomDetailsPage_B activity;

        protected final Boolean checkPack(String... ids) {

            // ids[0] is the pack identifier; the result of StickerWhitelistChecker.isWhitelisted
            // decides whether the add button is hidden.
            if (StickerWhitelistChecker.isWhitelisted(this.activity, ids[0])) {
                return true;
            }

            return false;

        }

        protected final void showResult(Boolean added) {
            CustomDetailsPage_B.setAlreadyAddedVisible(this.activity, added);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.checkPack((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask calls this only when the task was not cancelled; after onPause cancels it,
            // onCancelled runs instead.
            this.showResult((Boolean) result);
        }

        PackCheckTask(CustomDetailsPage_B a) {
            this.activity = a;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.activity.progressLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Recomputes the column count on every global layout of the sticker list, for example after
     * rotation.
     */
    final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final CustomDetailsPage_B activity;

        SpanCountListener(CustomDetailsPage_B a) {
            this.activity = a;
        }

        @Override
        public final void onGlobalLayout() {
            // Integer division of the list width by the sticker cell size. For example 1000 pixels
            // divided by 240 gives 4 columns.
            CustomDetailsPage_B.updateSpanCount(this.activity, this.activity.stickerList.getWidth() / this.activity.stickerList.getContext().getResources().getDimensionPixelSize(
                    R.dimen.sticker_pack_details_image_size));
        }
    }

    /**
     * Decides among three paths: a preset identifier only sends the enable intent; a pack with no
     * saved record is built and added; a saved pack is rebuilt below 30 stickers or re-sent at 30
     * or more.
     */
    final class AddButtonClickListener implements View.OnClickListener {
        final CustomDetailsPage_B activity;

        AddButtonClickListener(CustomDetailsPage_B a) {
            this.activity = a;
        }

        @Override
        public final void onClick(View v) {

            // The identifier came from the intent, so no files are written here.
            if (activity.hasExtraId) {
                Intent intent = new Intent();
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                intent.putExtra("sticker_pack_id", activity.packId);
                intent.putExtra("sticker_pack_authority",
                        StickerContentProvider.CONTENT_AUTHORITY);
                intent.putExtra("sticker_pack_name", activity.packName);
                try {
                    activity.startActivityForResult(intent, 200);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,
                            R.string.error_adding_sticker_pack,
                            Toast.LENGTH_LONG).show();
                }

            } else {
                // No saved record matched this name in onCreate, so the pack is built from
                // scratch.
                if (!activity.packAdded) {
                    activity.addPackToWhatsApp();
                } else {
                    // With fewer than 30 paths the pack is rebuilt under a new identifier, and
                    // addPackToWhatsApp drops the old record of the same name. With 30 or more,
                    // the stored identifier is re-sent.
                    if (activity.stickerPaths.size() < 30) {
                        activity.addPackToWhatsApp();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                        intent.putExtra("sticker_pack_id", activity.packId);
                        intent.putExtra("sticker_pack_authority",
                                StickerContentProvider.CONTENT_AUTHORITY);
                        intent.putExtra("sticker_pack_name", activity.packName);
                        try {
                            activity.startActivityForResult(intent, 200);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity,
                                    R.string.error_adding_sticker_pack,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

        }
    }
    /**
     * Grid adapter that loads each image path into a square preview with Glide. The count comes
     * from the activity's list, while the images come from the list given to the constructor;
     * onCreate passes the same list for both.
     */
    static final class StickerAdapter extends RecyclerView.Adapter {
        final CustomDetailsPage_B activity;
        ArrayList<String> stickerPaths;
        /**
         * 0 means no cap in getItemCount.
         */
        private int maxCount = 0;
        private final int imageSize;
        private int imagePadding = 0;
        /**
         * One spinner drawable shared as the placeholder by every cell.
         */
        CircularProgressDrawable placeholder;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindStickerViewHolder((StickerAdapter.StickerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createStickerViewHolder(parent, viewType);
        }

        /**
         * Inflates a cell and sizes its preview to an imageSize square with equal padding on every
         * side.
         */
        public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sticker_image_custom, parent, false);
            StickerViewHolder stickerViewHolder = new StickerViewHolder(this,
                    view);
            ViewGroup.LayoutParams layoutParams = stickerViewHolder.previewView
                    .getLayoutParams();
            layoutParams.height = this.imageSize;
            layoutParams.width = this.imageSize;
            stickerViewHolder.previewView.setLayoutParams(layoutParams);
            stickerViewHolder.previewView.setPadding(this.imagePadding,
                    this.imagePadding, this.imagePadding, this.imagePadding);
            // The second holder finds the same preview view whose size and padding were just set,
            // so the returned cell is sized.
            return new StickerViewHolder(this, view);
        }

        final class StickerViewHolder extends RecyclerView.ViewHolder {
            final StickerAdapter adapter;
            ImageView previewView;

            public StickerViewHolder(StickerAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;
                this.previewView = itemView.findViewById(R.id.sticker_preview);
            }
        }

        public void bindStickerViewHolder(StickerViewHolder holder, int position) {


            // Starts the spinner animation so the placeholder moves while Glide loads the image.
            placeholder.start();


            Glide.with(activity)
                    .load(stickerPaths.get(position))
                    .apply(new RequestOptions().placeholder(placeholder))
                    .into(holder.previewView);


        }

        @Override
        public final int getItemCount() {
            int itemCount = this.activity.stickerPaths.size();
            // For example 40 paths with maxCount 30 give 30 cells; with maxCount 0 all 40 show.
            return this.maxCount > 0 ? Math.min(itemCount, this.maxCount) : itemCount;
        }

        public StickerAdapter(CustomDetailsPage_B a, ArrayList<String> paths, int imageSize, int padding) {
            this.activity = a;
            this.stickerPaths = paths;
            this.imageSize = imageSize;
            this.imagePadding = padding;
            this.placeholder = new CircularProgressDrawable(a);
            placeholder.setStrokeWidth(5.0F);
            placeholder.setCenterRadius(55.0F);
        }
    }


    /**
     * Needs at least 3 image paths. Replaces any saved record with this pack's name by a new one
     * under a fresh identifier, saves the list, then starts the tray and sticker tasks.
     */
    final void addPackToWhatsApp() {
        if (stickerPaths.size() >= 3) {


            if (packStores == null) {
                packStores = new ArrayList<>();
            } else {
                // The i-- keeps the index on the element that shifted into the removed slot, so
                // consecutive records with the same name are all removed.
                for (int i = 0; i < packStores.size(); i++) {
                    if (packStores.get(i).name.equals(getIntent().getStringExtra("name"))) {
                        packStores.remove(i--);
                    }
                }
            }
            // The counter is stored as text with a "00" prefix, which parseInt reads back as a
            // plain number. For example "003" becomes 3, then 4, saved as "004"; with no saved
            // value it starts from "0" and gives "001".
            int newId = Integer.parseInt(prefs.getString("id", "0"));
            newId++;

            String id = "00" + newId;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefsEditor.putString("id", id);
            prefsEditor.apply();

            Store store = new Store();
            store.name = getIntent().getStringExtra("name");
            store.identifier = id;
            store.downloaded = false;
            // The new entry starts with downloaded set to false. The list is saved under "SList" as
            // JSON, and onCreate reads it back to find this pack by name.
            packStores.add(store);

            Gson gson = new Gson();
            String json = gson.toJson(packStores);
            prefsEditor.putString("SList", json);
            prefsEditor.apply();


            // execute queues both tasks on AsyncTask's serial executor, so tray.png is written
            // before the sticker task's background work starts. The tray uses the first sticker
            // path.
            new TrayImageTask(this).execute(new String[]{
                    stickerPaths.get(0), id});

            new AddToWhatsAppTask(this, stickerPaths).execute(new String[]{
                    id, getIntent().getStringExtra("name")});

        } else {
            // Fewer than 3 paths only shows a toast; nothing is saved.
            Toast.makeText(this, "Minimum 3 Sticker required ", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 200) {
            // Any result other than RESULT_OK, or a result with no data, does nothing.
            if (resultCode == RESULT_OK && result != null) {
                // A fresh task is needed because each AsyncTask instance can execute once.
                checkTask = new PackCheckTask(this);
                int addStatus = 0;
                // Only the first saved record matching this pack's name is checked, and the method
                // returns after it; with no match nothing happens.
                for (int i = 0; i < packStores.size(); i++) {
                    if (packStores.get(i).name.equals(getIntent().getStringExtra("name"))) {
                        checkTask.execute(new String[]{packStores.get(i).identifier});
                        if (resultCode == RESULT_OK && result.getExtras() != null) {
                            Bundle bundle = result.getExtras();
                            Iterator keyIterator = bundle.keySet().iterator();
                            String key;
                            while (keyIterator.hasNext()) {
                                key = (String) keyIterator.next();
                                bundle.get(key);
                                // The result bundle is scanned for add_successful or
                                // already_added; if both keys appear, whichever the iterator
                                // yields last decides.
                                if (key.equals("add_successful")) {

                                    addStatus = 1;

                                } else if (key.equals("already_added")) {

                                    addStatus = 2;
                                }
                            }

                            if (addStatus == 1) {
                                // After a fresh add, the WhatsApp dialog shows after 3500 ms. A
                                // pack that was already added shows it at once. Any exception from the
                                // delayed call is swallowed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            StickerPackAdderActivity.showWhatsAppDialog(appContext);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 3500);
                            }

                            if (addStatus == 2) {
                                StickerPackAdderActivity.showWhatsAppDialog(appContext);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details1);
        // Orientation is locked to portrait only below Android 8.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Passing 0 for both animations removes the transition when this screen opens.
        this.overridePendingTransition(0, 0);

        // The "list" extra must hold at least one path, since the tray preview below loads the
        // first one.
        stickerPaths = getIntent().getStringArrayListExtra("list");

        prefs = getSharedPreferences("PACK", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("PACK", MODE_PRIVATE).edit();
        nativeModePrefs = getSharedPreferences("HOME", MODE_PRIVATE);
        nativeModeEditor = nativeModePrefs.edit();

        Gson gson = new Gson();
        String json = prefs.getString("SList", null);
        // packStores is an empty list when nothing has been saved.
        packStores = json != null ? new ArrayList<>(Arrays.asList(gson.fromJson(json, Store[].class))) : new ArrayList<Store>();

        if (MainActivity.isUpdateAvailable) {
            MainActivity.showAppUpdateDialog(appContext);
        }

        // With ads enabled, the native ad is loaded into native_layout; otherwise that area is
        // hidden.
        if (AdGate.isAdEnabled(appContext)) {
            nativeAdLayout = findViewById(R.id.native_layout);
            loadNativeAd();

        } else {
            nativeAdLayout = findViewById(R.id.native_layout);
            nativeAdLayout.setVisibility(View.GONE);
        }


        // Starts with one column until SpanCountListener measures the list.
        this.gridLayoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        progressLayout = findViewById(R.id.layout_progress);

        stickerList.setLayoutManager(gridLayoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The same cell size drives both the cell dimensions and the column count in
        // SpanCountListener.
        int dimension = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        int padding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);

        adapter = new StickerAdapter(this, stickerPaths, dimension, padding);
        stickerList.setAdapter(adapter);

        packNameView = findViewById(R.id.pack_name);
        alreadyAddedView = findViewById(R.id.already_added_text);
        trayImageView = findViewById(R.id.tray_image);
        authorView = findViewById(R.id.author);
        packSizeView = findViewById(R.id.pack_size);

        CircularProgressDrawable trayPlaceholder = new CircularProgressDrawable(appContext);
        trayPlaceholder.setStrokeWidth(5.0F);
        trayPlaceholder.setCenterRadius(55.0F);
        trayPlaceholder.start();

        // The tray preview shows the first sticker image, the same file TrayImageTask scales into
        // tray.png.
        Glide.with(this).load(stickerPaths.get(0))
                .apply(new RequestOptions().placeholder(trayPlaceholder))
                .into(trayImageView);

        packNameView.setText(getIntent().getStringExtra("name"));
        authorView.setText("You");
        packSizeView.setText(stickerPaths.size() + " Stickers");

        // More than 30 images shows the footer, since buildContents writes only the first 30.
        if (stickerPaths.size() > 30) {
            findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
        }

        // The already-added view acts as the add button.
        alreadyAddedView.setOnClickListener(new AddButtonClickListener(this));

        if (NetworkUtil.isNetworkConnected(this)) {
            if (NetworkUtil.packIdentifier.equals("1")) {
                // The condition holds only when NetworkUtil.packName equals "3". The MODENATIVE
                // value then flips between "1" and "2", and a missing value counts as "1", so it
                // becomes "2".
                if (!NetworkUtil.packName.equals("1") && !NetworkUtil.packName.equals("2") && NetworkUtil.packName.equals("3")) {
                    if (nativeModePrefs.getString("MODENATIVE", "1").equals("1"))
                        nativeModeEditor.putString("MODENATIVE", "2");
                    else
                        nativeModeEditor.putString("MODENATIVE", "1");
                    nativeModeEditor.apply();
                }
            }


        } else {
            // Being offline only shows a toast; the rest of setup continues.
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }


        checkTask = new PackCheckTask(this);
        // The text "null" in the "id" extra marks a pack without a preset identifier.
        if (!getIntent().getStringExtra("id").equals("null")) {
            hasExtraId = true;
            packId = getIntent().getStringExtra("id");
            packName = getIntent().getStringExtra("name");
            checkTask.execute(new String[]{getIntent().getStringExtra("id")});
        } else {
            // Without a preset id, the first saved record with this name supplies the identifier
            // to check and send.
            if(packStores != null) {
                for (int i = 0; i < packStores.size(); i++) {

                    if (packStores.get(i).name.equals(getIntent().getStringExtra("name"))) {
                        checkTask.execute(new String[]{packStores.get(i).identifier});
                        packAdded = true;
                        packId = packStores.get(i).identifier;
                        packName = packStores.get(i).name;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        // The toolbar's home arrow behaves like the back button.
        if (option.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(option);
    }


    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background check; the overlay and button are then left as
        // they were.
        if (this.checkTask != null && !this.checkTask.isCancelled()) {
            this.checkTask.cancel(true);
        }

    }


    /**
     * Loads a native banner ad into nativeAdLayout. On error it falls back to a banner ad in the
     * same layout, and that banner falls back to AdMob when it fails too.
     */
    private void loadNativeAd() {
        nativeBannerAd = new NativeBannerAd(this, ConstantDataAds.facebookNativeBannerPlacementId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadFacebookBanner(nativeAdLayout, appContext);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one this method created.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                NativeBannerAd nativeBannerAd = (NativeBannerAd) ad;
                showNativeAd(nativeBannerAd);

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
     * Clears any earlier view registration, then inflates the ad layout into the ad container and
     * fills its title, social context, sponsored label and call to action. Each call adds another
     * inflated layout to the container.
     */
    private void showNativeAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        adContainer = nativeAdLayout;
        bannerAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fb_banner_ad_layout, adContainer, false);
        adContainer.addView(bannerAdView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = bannerAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = bannerAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = bannerAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action, so the layout does
        // not shift.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to clicks; the icon view shows the
        // ad's icon.
        nativeBannerAd.registerViewForInteraction(
                bannerAdView, nativeAdIconView, clickableViews);
    }

    /**
     * Adds a smart banner to the container and makes the container visible only once an ad loads;
     * a failed load is ignored and leaves the container as it was.
     */
    public void loadAdmobBanner(final RelativeLayout container, Context context, String admobBannerUnitId) {
        AdView admobAdView = new AdView(context);
        admobAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobAdView.setAdUnitId(admobBannerUnitId);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        admobAdView.loadAd(adRequest);
        container.addView(admobAdView);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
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
     * Adds a 50 dp banner to the container. A load error falls back to AdMob, and an exception
     * while creating the view is swallowed.
     */
    public void loadFacebookBanner(final RelativeLayout container, Context context) {
        try {
            com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(context, ConstantDataAds.facebookBannerPlacementId.toString().trim(), AdSize.BANNER_HEIGHT_50);
            container.addView(facebookAdView);
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadAdmobBanner(container, appContext, ConstantDataAds.admobBannerUnitId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The container is shown only after an ad has loaded.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            facebookAdView.setAdListener(adListener);
            facebookAdView.loadAd();
        } catch (Exception e) {
        }
    }
}
