package com.cynozo.view;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cynozo.srickers.wastickerapps.ImageEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import android.os.Environment;

import com.cynozo.goodnight.R;
import com.cynozo.srickers.wastickerapps.AdCounter;

import java.io.File;

/**
 * The application: holds the instance the screens reach through getInstance().
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** The gallery images picked for a new pack, in order. */
    public ArrayList<ImageEntry> stickerSlots = new ArrayList<>();
    /** Images taken out of the selection since it was last committed. */
    public ArrayList<ImageEntry> removedSlots = new ArrayList<>();
    /** Index in stickerSlots of the image sent away to be edited. */
    public static int pendingIndex = 0;

    /** Gallery images by MediaStore bucket id, newest first; read on first use. */
    private Map<String, ArrayList<ImageEntry>> folderMap;
    private String selectedFolder = "";

    public Map<String, ArrayList<ImageEntry>> getFolderMap() {
        if (folderMap == null) {
            loadFolders();
        }
        return folderMap;
    }

    /** Reads every image of the MediaStore and groups them by folder (bucket). */
    public void loadFolders() {
        folderMap = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageEntry entry = new ImageEntry();
            entry.setPath(cursor.getString(0));
            entry.folderName = cursor.getString(2);
            String folderId = cursor.getString(1);
            ArrayList<ImageEntry> images = folderMap.get(folderId);
            if (images == null) {
                images = new ArrayList<>();
                folderMap.put(folderId, images);
            }
            images.add(entry);
        }
        cursor.close();
    }

    public void setSelectedFolder(String folderId) {
        selectedFolder = folderId;
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public ArrayList<ImageEntry> getImagesInFolder(String folderId) {
        ArrayList<ImageEntry> images = getFolderMap().get(folderId);
        return images != null ? images : new ArrayList<ImageEntry>();
    }

    public ArrayList<ImageEntry> getSelectedImages() {
        return stickerSlots;
    }

    public void addSelectedImage(ImageEntry entry) {
        stickerSlots.add(entry);
    }

    public void removeAt(int index) {
        removedSlots.add(stickerSlots.remove(index));
    }

    public void resetSelection() {
        stickerSlots.clear();
        removedSlots.clear();
    }

    /** Keeps the selection for the next visit; the gallery is read again then. */
    public void commitSelection() {
        removedSlots.clear();
        folderMap = null;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Called once storage may be written: makes the app's folders on external storage, the sticker
     * maker's folder and the saved-GIF folder the downloaded list reads.
     */
    public void onStoragePermissionGranted() {
        new File(Environment.getExternalStorageDirectory(), AdCounter.appName).mkdirs();
        new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + File.separator + "imgfolder").mkdirs();
    }
}
