/*
 * Runs the sticker content provider under Robolectric and checks it from outside through a
 * ContentResolver. setUp registers the provider under its authority. The tests then query the
 * metadata and stickers paths and open files through the stickers_asset path. The helpers turn
 * cursors into maps and lists and read each stream whole, so every served file can be compared
 * byte for byte with the bundled asset it came from. The second test edits contents.json on disk
 * and calls insert on the provider before reading the new pack.
 */
package com.cynozo.srickers.wastickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * J2: WhatsApp's queries against the sticker provider list the starter pack, and every sticker file
 * opens with the bytes that were shipped. A pack the app adds is read back the same way in
 * LocalPacksTest's add test.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    private static final String AUTHORITY = StickerContentProvider.CONTENT_AUTHORITY;

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before any resolver call; without it the resolver has no provider registered
        // for AUTHORITY.
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        resolver = context.getContentResolver();
    }

    @Test
    public void starterPackIsCopiedAndServed() throws Exception {
        // No copy step runs in the test, so the starter pack must already be in
        // files/wasticker_stickers once the provider is set up.
        File folder = new File(context.getFilesDir(), "wasticker_stickers");
        assertTrue(new File(folder, "contents.json").exists());

        Map<String, String> packs = queryPacks();
        // queryPacks also asserts that every pack row reports image_data_version "1".
        assertEquals("Good Night", packs.get("1"));

        List<String[]> stickers = queryStickers("1");
        assertEquals(3, stickers.size());
        // Each sticker row's file name (index 0) is read two ways, through an AssetFileDescriptor
        // and through openInputStream, and both must equal the bundled asset.
        for (String[] sticker : stickers) {
            byte[] expected = readAll(context.getAssets().open("wasticker_stickers/1/" + sticker[0]));
            assertArrayEquals(expected, readAsset("1", sticker[0]));
            assertArrayEquals(expected, readAll(resolver.openInputStream(assetUri("1", sticker[0]))));
        }
        // The tray image is not a sticker row, so it is compared on its own.
        assertArrayEquals(readAll(context.getAssets().open("wasticker_stickers/1/tray.png")), readAsset("1", "tray.png"));
    }

    @Test
    public void unknownPacksUnlistedFilesAndUnknownPathsAreRefused() throws Exception {
        // a second pack "2" lists extra.webp; a stray copy of it also lies in pack 1's folder
        File folder = new File(context.getFilesDir(), "wasticker_stickers");
        File contents = new File(folder, "contents.json");
        // The regex matches the last "]" and the closing "}" at the end of the file, so the new
        // pack becomes the final element of the packs array. If the file ends differently, nothing
        // is replaced and pack 2 never appears.
        String json = new String(Files.readAllBytes(contents.toPath()), StandardCharsets.UTF_8).replaceFirst("\\]\\s*\\}\\s*$",
                ", {\"identifier\": \"2\", \"name\": \"Two\", \"tray_image_file\": \"tray.png\","
                        + " \"stickers\": [{\"image_file\": \"extra.webp\", \"emojis\": []}]}]}");
        Files.write(contents.toPath(), json.getBytes(StandardCharsets.UTF_8));
        byte[] extra = {1, 2, 3};
        new File(folder, "2").mkdirs();
        Files.write(new File(folder, "2/extra.webp").toPath(), extra);
        // The same bytes sit in pack 1's folder to show that a file on disk is not enough when
        // pack 1 does not list it.
        Files.write(new File(folder, "1/extra.webp").toPath(), extra);
        // After this insert, reading pack 2 must succeed, which shows the edited contents.json was
        // picked up.
        resolver.insert(StickerContentProvider.CONTENT_URI, null);
        assertArrayEquals(extra, readAsset("2", "extra.webp"));

        // an unknown pack id: no rows, and none of its files
        Cursor metadata = resolver.query(Uri.parse("content://" + AUTHORITY + "/metadata/nope"), null, null, null, null);
        assertEquals(0, metadata.getCount());
        metadata.close();
        assertEquals(0, queryStickers("nope").size());
        assertRefused(assetUri("nope", "1.webp"));

        // files the pack does not list: another pack's file, a way out of the folder, a listed file that is gone
        assertRefused(assetUri("1", "extra.webp"));
        // %2F is an encoded slash, so the segment decodes to ../contents.json, a file one folder
        // above the pack.
        assertRefused(assetUri("1", "..%2Fcontents.json"));
        // delete returns true only if the file existed, so this also proves 2.webp was listed and
        // present before the refusal below.
        assertTrue(new File(folder, "1/2.webp").delete());
        assertRefused(assetUri("1", "2.webp"));

        // a path the provider does not serve
        Uri unknown = Uri.parse("content://" + AUTHORITY + "/other/1");
        // query and getType on an unknown path must throw IllegalArgumentException, while
        // openAssetFileDescriptor below returns null instead.
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of " + unknown);
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.getType(unknown);
            fail("type of " + unknown);
        } catch (IllegalArgumentException expected) {
        }
        assertNull(resolver.openAssetFileDescriptor(Uri.parse("content://" + AUTHORITY + "/other/1/1.webp"), "r"));
    }

    /**
     * Passes only when opening throws FileNotFoundException; any normal return, even null, fails.
     */
    private void assertRefused(Uri uri) {
        try {
            AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
            fail(uri + " was served: " + fd);
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * LinkedHashMap keeps the cursor's row order; keys are pack ids and values are pack names.
     */
    private Map<String, String> queryPacks() {
        Map<String, String> packs = new LinkedHashMap<>();
        Cursor cursor = resolver.query(Uri.parse("content://" + AUTHORITY + "/metadata"), null, null, null, null);
        assertNotNull(cursor);
        while (cursor.moveToNext()) {
            packs.put(cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("image_data_version")));
        }
        cursor.close();
        return packs;
    }

    /**
     * Each entry is {file name, emoji} for one sticker row of pack id.
     */
    private List<String[]> queryStickers(String id) {
        List<String[]> stickers = new ArrayList<>();
        Cursor cursor = resolver.query(Uri.parse("content://" + AUTHORITY + "/stickers/" + id), null, null, null, null);
        assertNotNull(cursor);
        while (cursor.moveToNext()) {
            stickers.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"))});
        }
        cursor.close();
        return stickers;
    }

    /**
     * The file is appended as given, so callers can pass an already encoded segment such as %2F.
     */
    private static Uri assetUri(String id, String file) {
        return Uri.parse("content://" + AUTHORITY + "/stickers_asset/" + id + "/" + file);
    }

    private byte[] readAsset(String id, String file) throws IOException {
        AssetFileDescriptor fd = resolver.openAssetFileDescriptor(assetUri(id, file), "r");
        assertNotNull(fd);
        byte[] bytes = readAll(fd.createInputStream());
        // The length the descriptor reports must equal the bytes actually read.
        assertEquals(bytes.length, fd.getLength());
        fd.close();
        return bytes;
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, then closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        assertNotNull(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
