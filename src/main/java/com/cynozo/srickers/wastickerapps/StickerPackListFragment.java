/*
 * Shows the device's PNG and WebP images as sticker packs, one per folder, in a one-column list,
 * and lets the user build new stickers. Packs are built by loadPacks on a background PackLoadTask,
 * which then replaces both the packs field and the adapter. Tapping a row opens a details screen,
 * either directly or after an interstitial ad, depending on a shared-preference counter. Creating
 * a sticker runs camera or gallery, then uCrop, then an EXIF rotation fix into the static
 * BitmapHolder.bitmap, then CropScreen, and the list reloads on return. The image selection screen
 * instead returns a name and id that addLocalPack turns into a pack at the top of the list.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.ImageSelectionActivity;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.model.GetPngs;
import com.cynozo.srickers.model.ListImages;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.yalantis.ucrop.UCrop;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

import myy.photocutpaste.crop.CropScreen;

/**
 * Lists image folders from the device as sticker packs and lets the user create new stickers
 * from the camera or the gallery.
 */

public class StickerPackListFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    RecyclerView resultList;
    RelativeLayout addPackLayout;
    FrameLayout floatingLayout;
    AppCompatButton searchButton;
    ProgressBar progressBar;
    StoreListAdapter adapter;
    /**
     * Destination of the camera capture. The create-sticker button sets it each time it is tapped,
     * so it is always set before captureFromCamera needs it.
     */
    private File photoFile;
    Context context;
    /**
     * Index into packs of the row last tapped. onClick sets it and openPackDetails reads it,
     * possibly later, once an ad has closed.
     */
    int selectedPosition;
    ArrayList<String> imagePaths = new ArrayList<>();
    ArrayList<ListImages> imageLists = new ArrayList<>();
    private long delayMillis = 100L;
    /**
     * Packs shown in the list. After each PackLoadTask this is the same list object the adapter
     * holds, which is why addLocalPack can insert here and then only needs notifyDataSetChanged.
     */
    ArrayList<GetPngs> packs = new ArrayList<>();
    /**
     * FileProvider URI of photoFile handed to the camera. The camera result carries no picture, so
     * cropCapturedImage reads the source from here.
     */
    Uri imageUri;

    /**
     * Facebook interstitial requested once in onCreateView. Its dismissal callback opens the
     * selected pack, finishing the tap that triggered it.
     */
    InterstitialAd interstitialAd;


    /**
     * Every branch applies the same gate. With ads off, the pack opens at once. Otherwise a stored
     * counter counts openings, and when it reaches IntPrefs.limit an ad is shown instead and the
     * counter is reset to 1, with the pack opened by the ad's close or failure callback. Example:
     * with limit 3 and a count of 3, the tap shows the ad and stores 1. The next two taps open
     * directly and store 2, then 3.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        // The tag must be an Integer position. A null tag throws NullPointerException while
        // unboxing, which happens before any of the try blocks.
        selectedPosition = (Integer) v.getTag();

        if (id == R.id.sticker_store_row_container) {
            try {
                if (!AdGate.isAdEnabled(getActivity())) {
                    openPackDetails();
                } else {
                    if (IntPrefs.getCount(getActivity()) >= IntPrefs.limit) {
                        showInterstitialAd();
                        IntPrefs.setCount(getActivity(), 1);
                    } else {
                        openPackDetails();
                        IntPrefs.setCount(getActivity(), IntPrefs.getCount(getActivity()) +
                                1);
                    }
                }
            } catch (Exception e) {

            }
        } else if (id == R.id.add_button_on_list) {
            try {
                if (!AdGate.isAdEnabled(getActivity())) {
                    openPackDetails();
                } else {
                    if (IntPrefs.getCount(getActivity()) >= IntPrefs.limit) {
                        showInterstitialAd();
                        IntPrefs.setCount(getActivity(), 1);
                    } else {
                        openPackDetails();
                        IntPrefs.setCount(getActivity(), IntPrefs.getCount(getActivity()) +
                                1);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (!AdGate.isAdEnabled(getActivity())) {
                openPackDetails();
            } else {
                if (IntPrefs.getCount(getActivity()) >= IntPrefs.limit) {
                    showInterstitialAd();
                    IntPrefs.setCount(getActivity(), 1);
                } else {
                    openPackDetails();
                    IntPrefs.setCount(getActivity(), IntPrefs.getCount(getActivity()) +
                            1);
                }
            }
        }


    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create, container, false);
        setHasOptionsMenu(true);
        // Activity context cached at creation. The camera, crop and bitmap helpers below read this
        // field rather than calling getActivity().
        context=getActivity();
        // The ad is requested up front so it has time to load before the counter first reaches the
        // limit.
        loadInterstitialAd(getActivity());
        floatingLayout = (FrameLayout) rootView.findViewById(R.id.layout_floating);
        addPackLayout = (RelativeLayout) rootView.findViewById(R.id.layout_new_add_pack);
        searchButton = (AppCompatButton) rootView.findViewById(R.id.sticker_search);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_circular);
        resultList = (RecyclerView) rootView.findViewById(R.id.list_result);
        resultList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));


        // The search button stays hidden unless loading fails. PackLoadTask.onPostExecute shows it
        // when loadPacks returns null.
        searchButton.setVisibility(View.GONE);

        floatingLayout.setVisibility(View.VISIBLE);
        new PackLoadTask(this).execute();

        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        rootView.findViewById(R.id.action_search).setOnClickListener(new WebSearchClickListener(this));
        rootView.findViewById(R.id.action_create).setOnClickListener(new PickImageClickListener(this));
        rootView.findViewById(R.id.action_create_sticker).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Uses the external storage root when it is mounted, otherwise the app's private
                // files directory. The file name is fixed, so each capture overwrites the previous
                // one.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    photoFile =  new File(Environment
                            .getExternalStorageDirectory(), "piip.jpg");
                } else {

                    photoFile = new File(context.
                            getFilesDir(), "piip.jpg");

                }
                showImageSourceDialog();
            }

        });
        return rootView;
    }


    private void showImageSourceDialog() {
        // Gallery is wired to the confirm button and Camera to the cancel button. Each handler
        // starts its intent before dismissing the dialog.
        final SweetAlertDialog layoutDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        layoutDialog
                .setTitleText("Choose Image From")
                .setConfirmText("Gallery")
                .setCancelText("Camera")
                .showCancelButton(true);

        layoutDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                pickFromGallery();
                dialog.dismiss();
            }
        });

        layoutDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                captureFromCamera();
                dialog.dismiss();
            }
        });

        layoutDialog.show();
    }
    private void pickFromGallery() {
        // The result comes back to onActivityResult with request code 5, and the picked image's
        // URI is in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), 5);
    }

    private void captureFromCamera() {
        // Request code 4. EXTRA_OUTPUT makes the camera write the photo to photoFile through the
        // FileProvider URI. getUriForFile throws IllegalArgumentException if photoFile lies
        // outside the paths configured for that provider authority.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, 4);
    }
    /**
     * The intent argument is not read; the source is the imageUri saved by captureFromCamera.
     * Output goes to a fixed file in the cache directory, so each crop replaces the last. Passing
     * this fragment to start returns the result to this fragment's onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void cropCapturedImage(Intent intent) {
        Uri sourceUri = imageUri;

        String fileName = "SampleCropImage" + ".jpg";

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(context, R.color.black));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.black));

        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(context.getCacheDir(), fileName)))
                .withOptions(options);
        uCrop.start(getActivity(), StickerPackListFragment.this);
    }
    /**
     * Same as cropCapturedImage except that the source is the gallery URI from the result intent
     * and the bars use colorPrimaryDark.
     */
    private void cropPickedImage(Intent intent) {
        Uri sourceUri = intent.getData();

        String fileName = "SampleCropImage" + ".jpg";

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(context.getCacheDir(), fileName)))
                .withOptions(options);
        uCrop.start(getActivity(), StickerPackListFragment.this);
    }

    /**
     * The request codes are checked one after another in a single pass. 4 and 5 start a crop,
     * UCrop.REQUEST_CROP prepares the bitmap and opens CropScreen, 786 (the return from
     * CropScreen) reloads the list, and 102 adds a pack from the image selection screen. A new
     * sticker therefore passes through 4 or 5, then REQUEST_CROP, then 786.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 786) {
            new PackLoadTask(this).execute();
            // onResume is called directly so the adapter also reloads its saved packs right away,
            // alongside the gallery reload just started.
            onResume();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            try {
                // The cropped image reaches CropScreen only through the static
                // BitmapHolder.bitmap; the intent below carries no extras.
                BitmapHolder.bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                // EXIF is read from a plain file path. This works because the crop output was
                // created with Uri.fromFile.
                ExifInterface ei = new ExifInterface(resultUri.getPath());

                int rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Only the three rotation tags change the bitmap. Mirrored, transposed and
                // undefined values leave it as decoded.
                switch (rotate) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        BitmapHolder.bitmap = rotateBitmap(BitmapHolder.bitmap, 270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        BitmapHolder.bitmap = rotateBitmap(BitmapHolder.bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        BitmapHolder.bitmap = rotateBitmap(BitmapHolder.bitmap, 180);
                        break;

                }
                Intent in = new Intent(getActivity(), CropScreen.class);
                startActivityForResult(in, 786);
            } catch (IOException e) {
                e.printStackTrace();
                // Fallback when getBitmap throws: the bitmap is decoded through a file descriptor,
                // then the same orientation fix and CropScreen launch are repeated.
                BitmapHolder.bitmap = decodeBitmapFromUri(resultUri);
                try {
                    ExifInterface ei = null;

                    ei = new ExifInterface(resultUri.getPath());
                    int rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch (rotate) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            BitmapHolder.bitmap = rotateBitmap(BitmapHolder.bitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            BitmapHolder.bitmap = rotateBitmap(BitmapHolder.bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            BitmapHolder.bitmap = rotateBitmap(BitmapHolder.bitmap, 180);
                            break;
                    }
                    Intent in = new Intent(getActivity(), CropScreen.class);
                    startActivityForResult(in, 786);
                } catch (IOException ex) {
                    // An IOException here, while reading EXIF, ends the flow with a toast, and
                    // CropScreen is not opened.
                    Toast.makeText(context, "Could not open the cropped image", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Toast.makeText(context, "Could not crop the image", Toast.LENGTH_SHORT).show();
        }
        // Runs after the crop branch. Codes 4 and 5 differ from UCrop.REQUEST_CROP, so a crop
        // result never starts another crop here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    cropCapturedImage(data);
                    break;
                case 5:
                    cropPickedImage(data);
                    break;
            }
        }
        // OK and CANCELED are handled alike. A pack is added whenever the selection screen
        // returned data with name and id extras, even if the user cancelled.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String packName = data.getStringExtra("name");
                    String packId = data.getStringExtra("id");
                    addLocalPack(packName, packId);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    String packName = data.getStringExtra("name");
                    String packId = data.getStringExtra("id");
                    addLocalPack(packName, packId);
                }
            }
        }
    }

    /**
     * Returns a new bitmap and leaves the input as it was. createBitmap recomputes the bounds, so
     * 90 and 270 swap the sides (400x300 becomes 300x400), and filtering is turned on for smoother
     * edges.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * Decodes at full size with no sampling, and returns null when opening or decoding throws
     * IOException.
     */
    private Bitmap decodeBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 comes from SearchButtonClickListener. Only the first result, the read
        // permission, is checked, and a grant repeats that listener's granted path.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                floatingLayout.setVisibility(View.VISIBLE);
                new PackLoadTask(this).execute();
            }
        }
    }

    /**
     * Adds a pack for the given name and id to the top of the list, filled with the non-PNG
     * files found in the app's local sticker folder for that id.
     *
     * @param nameAndId the pack name followed by the pack id
     */
    private void addLocalPack(String... nameAndId) {
        // The same stickers list is set on the pack before it is filled. A missing folder
        // therefore still yields a pack with no images. nameAndId must hold at least two entries,
        // name then id, or indexing throws.
        ArrayList<String> stickers = new ArrayList<>();
        GetPngs getPngs = new GetPngs();
        getPngs.setName(nameAndId[0]);
        getPngs.setImages(stickers);
        getPngs.identifier = nameAndId[1];

        // For example, id "abc" gives <filesDir>/wasticker_stickers/abc.
        String path = getActivity().getFilesDir() + File.separator + "wasticker_stickers" + File
                .separator + nameAndId[1];

        File imgFile = new File(path);
        if (imgFile.exists()) {
            for (File file : new File(path).listFiles()) {
                // Files are excluded when ".png" appears anywhere in the name, not only at the
                // end.
                if (!file.getName().contains(".png")) {
                    stickers.add(file.getAbsolutePath());
                }
            }
            getPngs.setImages(stickers);
        }
        // Inserted at index 0, so the new pack appears first and every existing row moves down one
        // position.
        packs.add(0, getPngs);
        // The refresh runs 1.5 seconds later on the Handler of the calling thread, which is the
        // main thread when called from onActivityResult.
        new Handler().postDelayed(new AdapterRefreshRunnable(this), 1500L);

    }

    /**
     * Holds the fragment explicitly so the delayed refresh reaches the adapter in place at the
     * time it runs.
     */
    final class AdapterRefreshRunnable implements Runnable {

        @Override public final void run() {
            fragment.adapter.notifyDataSetChanged();
        }

        final StickerPackListFragment fragment;

        AdapterRefreshRunnable(StickerPackListFragment sp) {
            fragment = sp;
        }
    }

    /**
     * Groups the PNG and WebP images of the media store by folder, newest first. Folders with
     * more than 30 images are split into numbered packs of 30.
     */

    public final ArrayList<GetPngs> loadPacks() {
        try {
            // These locals shadow the fields. The result is stored only by
            // PackLoadTask.onPostExecute, which runs on the main thread.
            ArrayList<GetPngs> packs = new ArrayList<>();
            boolean isDirectoryAvailable = false;


            ArrayList<String> imagePaths = new ArrayList<>();
            Uri allImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media
                    .BUCKET_DISPLAY_NAME};

            String[] fileSelectionArgs = {"image/png", "image/webp"};
            // The two placeholders take the two MIME types in order. Sorting by DATE_TAKEN
            // descending puts each folder's newest image first and orders folders by their newest
            // image. A null cursor throws at the next line and is caught as a general exception.
            Cursor allImagesCursor = getActivity().getContentResolver().query(allImageUri,
                    projection, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images
                            .Media.MIME_TYPE + "=?", fileSelectionArgs, MediaStore.Images.Media
                            .DATE_TAKEN +
                            " " + "DESC");

            int colIndexData = allImagesCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int colIndexfolderName = allImagesCursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int folderIndex = 0;

            int listPosition = 0;

            while (allImagesCursor.moveToNext()) {
                String imagePath = allImagesCursor.getString(colIndexData);

                isDirectoryAvailable = false;
                // Linear search by bucket display name. Folders with the same display name in
                // different paths merge into one pack.
                for (int i = 0; i < packs.size(); i++) {
                    if (packs.get(i).getName().equals(allImagesCursor.getString
                            (colIndexfolderName))) {
                        isDirectoryAvailable = true;
                        folderIndex = i;
                        break;
                    } else {
                        isDirectoryAvailable = false;
                    }
                }

                if (isDirectoryAvailable) {
                    // Each row copies the folder's whole list and appends to the copy, then
                    // replaces the pack's list with it.
                    ArrayList<String> addImages = new ArrayList<>();
                    listPosition = packs.get(folderIndex).getImages().size();
                    addImages.addAll(packs.get(folderIndex).getImages());
                    addImages.add(imagePath);
                    packs.get(folderIndex).setImages(addImages);
                } else {
                    ArrayList<String> imageSet = new ArrayList<>();
                    imageSet.add(imagePath);
                    GetPngs folder = new GetPngs();
                    // Gallery packs get the literal string "null" as identifier, and
                    // openPackDetails passes it on as the id extra.
                    folder.identifier = "null";
                    folder.setName(allImagesCursor.getString(colIndexfolderName));
                    folder.setImages(imageSet);
                    packs.add(folder);
                }
            }
            allImagesCursor.close();

            // Splits any folder of more than 30 images into pages named by appending 1, 2, 3 and
            // so on. Example: "Camera" with 75 images gives "Camera1" (images 0–29) at the
            // folder's old index, then "Camera2" (30–59) and "Camera3" (60–74) at the end of the
            // list. Exactly 30 images are left unsplit and keep the plain name; 31 give pages of
            // 30 and 1.
            for (int i = 0; i < packs.size(); i++) {
                int size = packs.get(i).getImages().size();
                int maxGridSize = 30;
                int numOfPages = (int) Math.ceil(size / (float) maxGridSize);
                int page = 1;
                GetPngs getPngs;
                ArrayList<String> pagePaths = new ArrayList<>();
                ArrayList<ArrayList<String>> batches = new ArrayList<>(numOfPages);
                GetPngs firstPage = new GetPngs();
                // Pages appended to the end are visited later by this same loop. They hold at most
                // 30 images each, so they are never split again.
                if (size > 30) {

                    for (int y = 0; y < packs.get(i).getImages().size(); y++) {

                        // At each multiple of 30 past zero, the 30 paths collected so far become a
                        // page.
                        if (y % 30 == 0 && y != 0) {
                            getPngs = new GetPngs();
                            getPngs.setImages(pagePaths);
                            getPngs.setName(packs.get(i).getName().concat(String.valueOf(page)));
                            getPngs.identifier = "null";
                            // Page 1 is held back so it can take the original pack's slot instead
                            // of going to the end.
                            if (page == 1) {
                                firstPage = getPngs;
                            } else {
                                packs.add(getPngs);
                            }


                            pagePaths = new ArrayList<>();
                            page++;
                        }
                        pagePaths.add(packs.get(i).getImages().get(y));
                    }
                    getPngs = new GetPngs();
                    getPngs.setImages(pagePaths);
                    getPngs.setName(packs.get(i).getName().concat(String.valueOf(page)));
                    getPngs.identifier = "null";
                    packs.add(getPngs);

                    // Removing and inserting at i keeps the folder's position. Only its later
                    // pages move to the end.
                    packs.remove(i);
                    packs.add(i, firstPage);
                }

            }
            return packs;


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload the adapter's saved packs when the fragment is attached and the list is shown
        if (getActivity() != null && this.adapter != null) {
            StoreListAdapter adapter = this.adapter;
            // Preferences named "PACK" are reopened on each resume before loadStores reads them.
            adapter.prefs = adapter.context.getSharedPreferences("PACK", Context.MODE_PRIVATE);
            adapter.prefsEditor = adapter.context.getSharedPreferences("PACK", Context.MODE_PRIVATE).edit();
            if (adapter.stores != null) {
                adapter.stores.clear();
            }
            adapter.stores = new ArrayList<>();
            adapter.stores = adapter.loadStores();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes no arguments. loadPacks runs on a worker thread, while onPreExecute and onPostExecute
     * run on the main thread. Each run builds a new adapter, replacing the old one and its list.
     */
    final class PackLoadTask extends AsyncTask<String, Integer, ArrayList<GetPngs>> {
        int pageIndex = 0;
        final StickerPackListFragment fragment;

        @Override
        protected final ArrayList<GetPngs> doInBackground(String... data) {
            return fragment.loadPacks();
        }

        @Override
        protected final void onPostExecute(ArrayList<GetPngs> data) {
            super.onPostExecute(data);
            // A failed gallery query (say, no storage permission) still lists the app's own packs,
            // and the load button asks again.
            if (data == null) {
                fragment.searchButton.setVisibility(View.VISIBLE);
                data = new ArrayList<>();
            }
            if (data != null) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.resultList.setVisibility(View.VISIBLE);

                // The field and the new adapter share this list, which lets addLocalPack and
                // openPackDetails work on what is shown.
                fragment.packs = data;
                fragment.adapter = new StoreListAdapter(fragment.getActivity(), fragment.packs,
                        fragment);
                fragment.resultList.setAdapter(fragment.adapter);

            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            fragment.progressBar.setVisibility(View.VISIBLE);
        }

        PackLoadTask(StickerPackListFragment fragment) {
            super();
            this.fragment = fragment;
        }
    }

    /**
     * If user clicks on search button, this go to stickers loading part.
     */

    final class SearchButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            fragment.searchButton.setVisibility(View.GONE);

            // Loading goes ahead only when both read and write storage permissions are held.
            if (NetworkUtil
                    .hasPermissions(fragment.getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE, android
                            .Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new PackLoadTask(fragment).execute();
                fragment.floatingLayout.setVisibility(View.VISIBLE);

            } else if (Build.VERSION.SDK_INT >= 23) {
                fragment.requestPermissions(new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest
                        .permission.WRITE_EXTERNAL_STORAGE
                }, 101);
            }
        }

        final StickerPackListFragment fragment;

        SearchButtonClickListener(StickerPackListFragment fragment) {
            super();
            this.fragment = fragment;
        }
    }

    /**
     * If user clicks on add button, this opens the image selection screen for a new pack.
     */

    final class PickImageClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Request code 102; the returned name and id are handled in onActivityResult.
            Intent intent = new Intent(StickerPackListFragment.this.getActivity(), ImageSelectionActivity.class);
            StickerPackListFragment.this.startActivityForResult(intent, 102);
        }

        final StickerPackListFragment fragment;

        PickImageClickListener(StickerPackListFragment fragment) {
            super();
            this.fragment = fragment;
        }
    }

    /**
     * Stickers can be searched online. It will open web searching page.
     */

    final class WebSearchClickListener implements View.OnClickListener {
        @Override public final void onClick(View v) {
            // StickerStoreFragment.searchWord is appended as is as both the q and oq values of a
            // Google image search with fixed filter parameters. ACTION_VIEW lets a browser or
            // another app handle the link.
            String url = "https://www.google.com/search?tbs=itp%3Aclipart%2Csur%3Afc%2Cic%3Atrans&tbm=isch&sa=1&q=" + StickerStoreFragment.searchWord + "&oq" +
                    "=" + StickerStoreFragment.searchWord;
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(webIntent);
        }

        final StickerPackListFragment fragment;

        WebSearchClickListener(StickerPackListFragment fragment) {

            super();
            this.fragment = fragment;
        }
    }

    /**
     * Sends the image paths, name and identifier of packs at selectedPosition to
     * CustomDetailsPage_B. Any exception, such as an index out of range after a reload, ends the
     * call without opening anything.
     */
    private void openPackDetails() {
        try {
            Intent intent = new Intent(getActivity(), CustomDetailsPage_B.class);
            intent.putStringArrayListExtra("list", packs.get(selectedPosition).getImages());
            intent.putExtra("name", packs.get(selectedPosition).getName())
                    .putExtra("id", packs.get(selectedPosition).identifier);
            startActivity(intent);
        } catch (Exception e) {

        }

    }

    public void loadInterstitialAd(final Context context) {
        try {
            // The placement id comes from ConstantDataAds. Only the dismissal callback acts. Load
            // errors are ignored, so isAdLoaded stays false and showInterstitialAd falls back to
            // the Google Mobile Ads path.
            interstitialAd = new InterstitialAd(context,
                    ConstantDataAds.facebookInterstitialPlacementId.toString().trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openPackDetails();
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

    public void showInterstitialAd() {
        // A Facebook ad is shown only if it has finished loading. A non-cancelable "Loading .."
        // dialog covers the 2-second delay, and it is dismissed after show returns. If the ad is
        // not loaded, the Google Mobile Ads path is used instead.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tv = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
            tv.setText("Loading ..");
            dialog.setCancelable(false);
            dialog.show();
            new Handler().postDelayed(new Runnable() {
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
     * Creates and loads a new ad object on each call. When it loads, it uses the same
     * dialog-then-show pattern. Closing the ad or failing to load it opens the pack, so the tap
     * still leads to its pack when no ad can be shown. The context parameter shadows the field.
     */
    public void showFallbackAd(final Context context, String adUnitId) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd adLoader = new com.google.android.gms.ads.InterstitialAd(context);
            adLoader.setAdUnitId(adUnitId);
            adLoader.loadAd(adRequest);
            adLoader.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    final Dialog dialog = new Dialog(context, R.style.progress_dialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView tv = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
                    tv.setText("Loading ..");
                    dialog.setCancelable(false);
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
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
                public void onAdClosed() {
                    openPackDetails();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    openPackDetails();
                }
            });
        } catch (Exception e) {

        }

    }
}
