/*
 * Builds the app's sticker pack list by querying its own StickerContentProvider, the same way
 * WhatsApp reads it. loadPacks reads every pack row from the provider's main URI and closes that
 * cursor. Only then does it query the stickers of each pack through loadStickers. loadStickers in
 * turn asks fileSize for each sticker's byte length, opening the file through the URI that
 * getStickerAssetUri builds. A null pack cursor, a missing column or a pack without stickers ends
 * the whole load with an exception instead of a partial list.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cynozo.goodnight.Sticker;
import com.cynozo.goodnight.StickerPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cynozo.srickers.wastickerapps.StickerContentProvider.ANDROID_APP_DOWNLOAD_LINK_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.IOS_APP_DOWNLOAD_LINK_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.LICENSE_AGREEMENT_WEBSITE;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.PRIVACY_POLICY_WEBSITE;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.PUBLISHER_EMAIL;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.PUBLISHER_WEBSITE;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.STICKER_FILE_EMOJI_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.STICKER_FILE_NAME_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.STICKER_PACK_ICON_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.STICKER_PACK_IDENTIFIER_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.STICKER_PACK_NAME_IN_QUERY;
import static com.cynozo.srickers.wastickerapps.StickerContentProvider.STICKER_PACK_PUBLISHER_IN_QUERY;

/** Reads the app's sticker packs back through its StickerContentProvider, as WhatsApp sees them. */
public class StickerPackLoader {

    /** Every pack with its stickers and their sizes. Throws IllegalStateException when a pack has no stickers. */
    public static ArrayList<StickerPack> loadPacks(Context context) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        // Null projection, selection and sort order, so the provider returns all its columns and
        // rows in its own order.
        Cursor cursor = context.getContentResolver().query(StickerContentProvider.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, " + StickerContentProvider.CONTENT_AUTHORITY);
        }
        // The finally block closes the cursor even when getColumnIndexOrThrow throws
        // IllegalArgumentException for a column the provider does not return.
        try {
            while (cursor.moveToNext()) {
                StickerPack pack = new StickerPack(
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_IDENTIFIER_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_NAME_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_PUBLISHER_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_ICON_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(PUBLISHER_EMAIL)),
                        cursor.getString(cursor.getColumnIndexOrThrow(PUBLISHER_WEBSITE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(PRIVACY_POLICY_WEBSITE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LICENSE_AGREEMENT_WEBSITE)));
                // The store links are not constructor arguments, so they are set after
                // construction and before the pack is added to the list.
                pack.setAndroidPlayStoreLink(cursor.getString(cursor.getColumnIndexOrThrow(ANDROID_APP_DOWNLOAD_LINK_IN_QUERY)));
                pack.setIosAppStoreLink(cursor.getString(cursor.getColumnIndexOrThrow(IOS_APP_DOWNLOAD_LINK_IN_QUERY)));
                packs.add(pack);
            }
        } finally {
            cursor.close();
        }
        // Sticker queries run only after the pack cursor is closed, so two provider cursors are
        // never open at once. A pack with an empty sticker list fails the whole call; packs
        // checked before it are not returned.
        for (StickerPack pack : packs) {
            List<Sticker> stickers = loadStickers(context, pack.identifier);
            if (stickers.isEmpty()) {
                throw new IllegalStateException("sticker pack has no stickers: " + pack.identifier);
            }
            pack.setStickers(stickers);
        }
        return packs;
    }

    private static List<Sticker> loadStickers(Context context, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(StickerContentProvider.CONTENT_AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS).appendPath(identifier).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor gives an empty list here. loadPacks then rejects that pack as having no
        // stickers.
        if (cursor == null) {
            return stickers;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_NAME_IN_QUERY));
                String emojis = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_EMOJI_IN_QUERY));
                // The emoji column is one comma-separated string. For example "😀,😂" gives a
                // two-item list, while null or "" gives an empty list. The parts are not trimmed.
                Sticker sticker = new Sticker(name, TextUtils.isEmpty(emojis) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(emojis.split(","))));
                // The size is read for each sticker through the provider, which opens every
                // sticker file once per load.
                sticker.setSize(fileSize(context, identifier, name));
                stickers.add(sticker);
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }

    private static long fileSize(Context context, String identifier, String name) {
        try {
            // openAssetFileDescriptor throws FileNotFoundException, an IOException, when the
            // provider cannot open the file, so a missing file yields size 0 rather than an error.
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(getStickerAssetUri(identifier, name), "r");
            if (fd == null) {
                return 0;
            }
            // getLength may be AssetFileDescriptor.UNKNOWN_LENGTH when the provider does not state
            // the length; that value is returned as is.
            long length = fd.getLength();
            fd.close();
            return length;
        } catch (IOException e) {
            return 0;
        }
    }

    /** content://AUTHORITY/stickers_asset/&lt;identifier&gt;/&lt;file&gt;: a tray or sticker file of a pack. */
    public static Uri getStickerAssetUri(String identifier, String stickerName) {
        // The sticker loader and the file-size lookup both use this URI shape. A provider that
        // matches these paths must parse the segments in the same order.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(StickerContentProvider.CONTENT_AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier).appendPath(stickerName).build();
    }
}
