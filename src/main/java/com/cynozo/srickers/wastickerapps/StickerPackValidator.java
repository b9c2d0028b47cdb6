/*
 * Checks a sticker pack against fixed limits: identifier, name and publisher text, tray and
 * sticker files on disk, sticker count and emojis per sticker. validate runs its checks in a fixed
 * order and throws at the first failure, so only one problem is reported per call. Files are
 * looked up under the app's files directory in STICKERS_FOLDER/<identifier>, and checkFile
 * enforces both presence and size for the tray and each sticker.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.text.TextUtils;

import com.cynozo.goodnight.Sticker;
import com.cynozo.goodnight.StickerPack;

import java.io.File;

/** Checks a pack against what WhatsApp accepts; throws IllegalStateException telling what is wrong. */
public class StickerPackValidator {
    /**
     * The limits are inclusive. A count of 3 or 30 passes, and a file of exactly the limit in
     * bytes passes.
     */
    private static final int STICKER_COUNT_MIN = 3;
    private static final int STICKER_COUNT_MAX = 30;
    private static final int CHAR_COUNT_MAX = 128;
    private static final long TRAY_FILE_SIZE_MAX_KB = 50;
    private static final long STICKER_FILE_SIZE_MAX_KB = 100;
    private static final int EMOJI_MAX = 3;

    public static void validate(Context context, StickerPack pack) {
        if (TextUtils.isEmpty(pack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (pack.identifier.length() > CHAR_COUNT_MAX) {
            throw new IllegalStateException("sticker pack identifier cannot exceed " + CHAR_COUNT_MAX + " characters");
        }
        // \w matches letters, digits and underscore; hyphen, dot and space are also allowed. For
        // example "my pack-1.v2" passes and "pack/1" fails.
        if (!pack.identifier.matches("[\\w\\-. ]+")) {
            throw new IllegalStateException(pack.identifier + " contains invalid characters, allowed characters are a to z, A to Z, _ , ' - . and space character");
        }
        // This check runs after the regex, because dots alone are allowed. "a.b" passes, while
        // "a..b" fails here.
        if (pack.identifier.contains("..")) {
            throw new IllegalStateException(pack.identifier + " cannot contain ..");
        }
        if (TextUtils.isEmpty(pack.name) || TextUtils.isEmpty(pack.publisher)) {
            throw new IllegalStateException("sticker pack name or publisher is empty, sticker pack identifier: " + pack.identifier);
        }
        if (pack.name.length() > CHAR_COUNT_MAX || pack.publisher.length() > CHAR_COUNT_MAX) {
            throw new IllegalStateException("sticker pack name or publisher cannot exceed " + CHAR_COUNT_MAX + " characters, sticker pack identifier: " + pack.identifier);
        }
        if (TextUtils.isEmpty(pack.trayImageFile)) {
            throw new IllegalStateException("sticker pack tray id is empty, sticker pack identifier: " + pack.identifier);
        }
        // The files are read straight from internal storage rather than through the provider, so
        // this checks the files as they sit on disk.
        File folder = new File(new File(context.getFilesDir(), StickerContentProvider.STICKERS_FOLDER), pack.identifier);
        checkFile(new File(folder, pack.trayImageFile), TRAY_FILE_SIZE_MAX_KB, pack.identifier);
        // A null sticker list counts as 0 and fails the range check. Because of that, the loop
        // below is never reached with a null list.
        int count = pack.getStickers() == null ? 0 : pack.getStickers().size();
        if (count < STICKER_COUNT_MIN || count > STICKER_COUNT_MAX) {
            throw new IllegalStateException("sticker pack sticker count should be between 3 to 30 inclusive, it currently has " + count + ", sticker pack identifier: " + pack.identifier);
        }
        for (Sticker sticker : pack.getStickers()) {
            if (TextUtils.isEmpty(sticker.imageFileName)) {
                throw new IllegalStateException("no file path for sticker, sticker pack identifier: " + pack.identifier);
            }
            // A null emoji list is accepted, and so is an empty one; only more than three fails.
            if (sticker.emojis != null && sticker.emojis.size() > EMOJI_MAX) {
                throw new IllegalStateException("emoji count exceed limit, sticker pack identifier: " + pack.identifier + ", filename: " + sticker.imageFileName);
            }
            checkFile(new File(folder, sticker.imageFileName), STICKER_FILE_SIZE_MAX_KB, pack.identifier);
        }
    }

    private static void checkFile(File file, long maxKb, String identifier) {
        // A missing path, a directory or a zero-byte file all report "missing file".
        if (!file.isFile() || file.length() == 0) {
            throw new IllegalStateException("missing file " + file.getName() + ", sticker pack identifier: " + identifier);
        }
        // The limit is in binary kilobytes: 50 KB allows 51,200 bytes, so a tray file of 51,201
        // bytes fails.
        if (file.length() > maxKb * 1024) {
            throw new IllegalStateException(file.getName() + " should be less than " + maxKb + " KB, sticker pack identifier: " + identifier);
        }
    }
}
