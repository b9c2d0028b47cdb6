/*
 * Serves sticker pack data from a JSON index in the app's files folder through a ContentProvider.
 * At creation it copies the starter files from assets when no index exists yet, and records the
 * store server address in static fields. Queries and file requests are dispatched by UriMatcher
 * codes, and all of them read one cached list of StickerPack objects, which is parsed from the
 * index on first use and again after insert. Metadata and sticker lists come back as MatrixCursors
 * whose column names are the public constants, and file requests get a descriptor only for files
 * the index lists.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.cynozo.goodnight.R;
import com.cynozo.goodnight.Sticker;
import com.cynozo.goodnight.StickerPack;
import com.cynozo.srickers.model.Sticker_packs;
import com.cynozo.srickers.model.Stickers;
import com.cynozo.srickers.model.WAStickerPack;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider WhatsApp queries for this app's sticker packs. The packs are listed in
 * files/wasticker_stickers/contents.json and their files are in files/wasticker_stickers/&lt;identifier&gt;/.
 * <ul>
 * <li>content://AUTHORITY/metadata: every pack</li>
 * <li>content://AUTHORITY/metadata/&lt;identifier&gt;: one pack</li>
 * <li>content://AUTHORITY/stickers/&lt;identifier&gt;: the stickers of a pack</li>
 * <li>content://AUTHORITY/stickers_asset/&lt;identifier&gt;/&lt;file&gt;: a tray or sticker file</li>
 * </ul>
 * insert(uri, null) re-reads contents.json after the app has added a pack to it.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Incoming URIs are matched against this authority, so URIs under any other authority match
     * nothing.
     */
    public static final String CONTENT_AUTHORITY = "com.cynozo.goodnight.stickercontentprovider";

    public static final String METADATA = "metadata";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";

    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(CONTENT_AUTHORITY).appendPath(METADATA).build();
    /**
     * Refers to the same Uri object as CONTENT_URI.
     */
    public static final Uri authorityUri = CONTENT_URI;

    /** The page MainActivity's pager shows. */
    public static int currentPage;

    /** The sticker store server (R.string.store_url): the store screens post their requests here. */
    public static String apiUrl;
    /**
     * Set in onCreate to the same store_url value as apiUrl.
     */
    public static String storeUrl;

    /**
     * Column names of the returned cursors; readers look the values up by these names.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    /**
     * Names both the asset folder copied at first start and the folder under getFilesDir() that
     * holds contents.json and one sub-folder per pack identifier.
     */
    static final String STICKERS_FOLDER = "wasticker_stickers";
    static final String CONTENTS_FILE = "contents.json";

    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    /**
     * Each * matches exactly one path segment, so a stickers_asset URI needs both an identifier
     * and a file name, and metadata or stickers URIs with extra segments match nothing.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CONTENT_AUTHORITY, METADATA, METADATA_CODE);
        MATCHER.addURI(CONTENT_AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(CONTENT_AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(CONTENT_AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    /**
     * Cache of the parsed contents.json, where null means not yet read; reads and resets hold this
     * provider's lock.
     */
    private List<StickerPack> stickerPackList;

    @Override
    public boolean onCreate() {
        apiUrl = getContext().getString(R.string.store_url);
        storeUrl = apiUrl;
        copyStarterPack();
        return true;
    }

    /** On first start, copies the starter pack shipped in assets/wasticker_stickers into files/wasticker_stickers. */
    private void copyStarterPack() {
        File folder = new File(getContext().getFilesDir(), STICKERS_FOLDER);
        // An existing contents.json means the copy is done, so nothing is copied and the files
        // already there stay untouched.
        if (new File(folder, CONTENTS_FILE).exists()) {
            return;
        }
        try {
            copyAsset(getContext().getAssets(), STICKERS_FOLDER, folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyAsset(AssetManager assets, String path, File target) throws IOException {
        // AssetManager.list gives the children of a folder and an empty array for a file, which is
        // how folders and files are told apart here.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copyAsset(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        target.getParentFile().mkdirs();
        InputStream in = assets.open(path);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unknown URIs, stickers_asset ones included, throw IllegalArgumentException, and a
        // single-pack query with an unknown identifier gives an empty cursor.
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return getPackInfo(uri, getStickerPackList());
            case METADATA_CODE_FOR_SINGLE_PACK:
                return getPackInfo(uri, findPacks(uri.getLastPathSegment()));
            case STICKERS_CODE:
                return getStickersForAStickerPack(uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Only stickers_asset URIs are served here; any other URI gets null.
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // Segment 0 is stickers_asset, so segment 1 is the pack identifier and segment 2 the file
        // name.
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        // Only the tray and sticker files that contents.json lists for the pack are served.
        for (StickerPack pack : findPacks(identifier)) {
            boolean listed = fileName.equals(pack.trayImageFile);
            for (Sticker sticker : pack.getStickers()) {
                listed = listed || fileName.equals(sticker.imageFileName);
            }
            if (listed) {
                // The path under files/wasticker_stickers/<identifier>/ is built only after the
                // name exactly matched a listed file, so a name that is not listed never reaches
                // the file system.
                File file = new File(new File(new File(getContext().getFilesDir(), STICKERS_FOLDER), identifier), fileName);
                // ParcelFileDescriptor.open throws FileNotFoundException if a listed file is
                // missing; the file's length becomes the descriptor's declared length.
                return new MyAssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), file.length());
            }
        }
        // Reached when no pack with this identifier lists the name, which includes an unknown
        // identifier.
        throw new FileNotFoundException("No sticker file: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The check ignores case, so a.PNG is image/png; every other name, listed or not,
                // is reported as image/webp.
                return uri.getLastPathSegment().toLowerCase().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /** The app calls insert(uri, null) after it has written a pack into contents.json: read the file again. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Cleared under the same lock getStickerPackList uses, so the next call, whether the one
        // below or a concurrent query, parses the file again.
        synchronized (this) {
            stickerPackList = null;
        }
        getStickerPackList();
        // Tells observers of the metadata URI to re-query, which reaches cursors tied to it by
        // setNotificationUri.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        // The values are ignored and the given URI is returned as it is; nothing is inserted.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Parses contents.json on the first call and returns the same list until insert clears it.
     */
    private synchronized List<StickerPack> getStickerPackList() {
        if (stickerPackList == null) {
            stickerPackList = readContentsFile();
        }
        return stickerPackList;
    }

    private List<StickerPack> readContentsFile() {
        List<StickerPack> packs = new ArrayList<>();
        File contents = new File(new File(getContext().getFilesDir(), STICKERS_FOLDER), CONTENTS_FILE);
        // A missing index means no packs rather than an error.
        if (!contents.exists()) {
            return packs;
        }
        WAStickerPack file;
        try {
            file = new Gson().fromJson(FileUtils.readFile(contents.getAbsolutePath()), WAStickerPack.class);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception that reaches whoever queried.
            throw new IllegalStateException("could not read " + CONTENTS_FILE, e);
        }
        // A null parse result or a file without a pack list also gives no packs.
        if (file == null || file.stickerPacks == null) {
            return packs;
        }
        for (Sticker_packs entry : file.stickerPacks) {
            StickerPack pack = new StickerPack(entry.identifier, entry.name, entry.publisher, entry.trayImageFile,
                    entry.publisherEmail, entry.publisherWebsite, entry.privacyPolicyWebsite, entry.licenseAgreementWebsite);
            // The store links are read once from the top level of the file and copied into every
            // pack.
            pack.setAndroidPlayStoreLink(file.androidPlayStoreLink);
            pack.setIosAppStoreLink(file.iosAppStoreLink);
            List<Sticker> stickers = new ArrayList<>();
            // A pack entry without a stickers list gets an empty list.
            if (entry.stickers != null) {
                for (Stickers s : entry.stickers) {
                    stickers.add(new Sticker(s.imageFile, s.emojis));
                }
            }
            pack.setStickers(stickers);
            packs.add(pack);
        }
        return packs;
    }

    /**
     * Returns every pack with this identifier, so duplicates in contents.json all appear; a pack
     * without an identifier never matches, and an unknown identifier gives an empty list.
     */
    private List<StickerPack> findPacks(String identifier) {
        List<StickerPack> found = new ArrayList<>();
        for (StickerPack pack : getStickerPackList()) {
            if (pack.identifier != null && pack.identifier.equals(identifier)) {
                found.add(pack);
            }
        }
        return found;
    }

    private Cursor getPackInfo(Uri uri, List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY,
                ANDROID_APP_DOWNLOAD_LINK_IN_QUERY,
                IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL,
                PUBLISHER_WEBSITE,
                PRIVACY_POLICY_WEBSITE,
                LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION,
                AVOID_CACHE,
                ANIMATED_STICKER_PACK,
        });
        // Values are added in the order of the columns above; image data version, cache flag and
        // animated flag are the same for every pack: "1", 0 and 0.
        for (StickerPack pack : packs) {
            cursor.addRow(new Object[]{
                    pack.identifier,
                    pack.name,
                    pack.publisher,
                    pack.trayImageFile,
                    pack.androidPlayStoreLink,
                    pack.iosAppStoreLink,
                    pack.publisherEmail,
                    pack.publisherWebsite,
                    pack.privacyPolicyWebsite,
                    pack.licenseAgreementWebsite,
                    "1",
                    0,
                    0,
            });
        }
        // Ties the cursor to the requested URI so that insert's notifyChange can reach its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private Cursor getStickersForAStickerPack(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        for (StickerPack pack : findPacks(uri.getLastPathSegment())) {
            for (Sticker sticker : pack.getStickers()) {
                // Emojis are joined with commas, so a sticker with the emojis a and b gets "a,b",
                // and a sticker with no emoji list gets an empty string.
                cursor.addRow(new Object[]{sticker.imageFileName,
                        sticker.emojis == null ? "" : TextUtils.join(",", sticker.emojis)});
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
}
