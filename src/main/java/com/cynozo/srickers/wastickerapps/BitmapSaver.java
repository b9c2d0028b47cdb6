/*
 * Writes a bitmap as a PNG file into a folder named after AdCounter.appName at the root of
 * external storage, then adds that file to the MediaStore's external images. saveBitmap returns
 * the file's path, or null when opening or writing the file throws.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaver {
    public static String folderName = AdCounter.appName;
    public static String fileExtension = ".png";

    public static String saveBitmap(Bitmap bitmap, int width, int height, String filename, Context context){

        //create the folder to write bitmap data into
        File saveDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + folderName + File.separator);
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }
        // An existing file of the same name is overwritten; ".png" is appended, so "sticker1"
        // becomes "sticker1.png".
        File photo = new File(saveDir, filename + fileExtension);

        try (FileOutputStream fos = new FileOutputStream(photo)) {

            //write bitmap to file as PNG
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);

            fos.flush();
            fos.close();
            // The MediaStore row is added only after the data is written and flushed, so a failed
            // write returns null before any row exists.
            addToMediaStore(photo, context);

            return photo.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a row that points at the file's absolute path and has the PNG mime type.
     */
    private static void addToMediaStore(File saveFile, Context context) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
        content.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
    }
}
