package com.cynozo.srickers.wastickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * J2: WhatsApp's queries against the sticker provider list the starter pack and a pack the app adds,
 * and every sticker file opens with the bytes that were written.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    private static final String AUTHORITY = StickerContentProvider.CONTENT_AUTHORITY;

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        resolver = context.getContentResolver();
    }

    @Test
    public void starterPackIsCopiedAndServed() throws Exception {
        File folder = new File(context.getFilesDir(), "wasticker_stickers");
        assertTrue(new File(folder, "contents.json").exists());

        Map<String, String> packs = queryPacks();
        assertEquals("Good Night", packs.get("1"));

        List<String[]> stickers = queryStickers("1");
        assertEquals(3, stickers.size());
        for (String[] sticker : stickers) {
            byte[] expected = readAll(context.getAssets().open("wasticker_stickers/1/" + sticker[0]));
            assertArrayEquals(expected, readAsset("1", sticker[0]));
            assertArrayEquals(expected, readAll(resolver.openInputStream(assetUri("1", sticker[0]))));
        }
        assertArrayEquals(readAll(context.getAssets().open("wasticker_stickers/1/tray.png")), readAsset("1", "tray.png"));
    }

    @Test
    public void packAddedByTheAppIsListedWithItsFiles() throws Exception {
        File folder = new File(context.getFilesDir(), "wasticker_stickers");
        String id = "001";
        File packFolder = new File(folder, id);
        packFolder.mkdirs();
        byte[] tray = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        write(new File(packFolder, "tray.png"), tray);
        List<byte[]> stickerBytes = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            byte[] bytes = ("RIFF-sticker-" + i).getBytes("UTF-8");
            stickerBytes.add(bytes);
            write(new File(packFolder, i + ".webp"), bytes);
        }

        // The entry and the splice as CustomDetailsPage_B's AddToWhatsAppTask writes them, then the
        // reload signal it sends.
        StringBuilder entry = new StringBuilder(",{" + "\"identifier\": " + "\"" + id + "\"" + "," + "\"name\":" + "\"My pack\","
                + "\"publisher\":\"You\"," + "\"tray_image_file\":\"tray.png\","
                + "\"publisher_email\":\"\"," + "\"publisher_website\":\"\"," + "\"privacy_policy_website\":\"\","
                + "\"license_agreement_website\":\"\"," + "\"stickers\":[");
        for (int i = 0; i < 3; i++) {
            entry.append(i == 0 ? "{" : ",{");
            entry.append("\"image_file\":" + "\"" + (i + 1) + ".webp" + "\"" + ",\"emojis\": [\"\u2615\",\"\uD83D\uDE42\"]" + "}");
        }
        entry.append("]}");
        splice(new File(folder, "contents.json").getAbsolutePath(), entry.toString());
        resolver.insert(StickerContentProvider.CONTENT_URI, null);

        Map<String, String> packs = queryPacks();
        assertEquals("Good Night", packs.get("1"));
        assertEquals("My pack", packs.get(id));

        Cursor one = resolver.query(Uri.parse("content://" + AUTHORITY + "/metadata/" + id), null, null, null, null);
        assertNotNull(one);
        assertTrue(one.moveToFirst());
        assertEquals("You", one.getString(one.getColumnIndexOrThrow("sticker_pack_publisher")));
        assertEquals("tray.png", one.getString(one.getColumnIndexOrThrow("sticker_pack_icon")));
        assertEquals(1, one.getCount());
        one.close();

        List<String[]> stickers = queryStickers(id);
        assertEquals(3, stickers.size());
        for (int i = 0; i < 3; i++) {
            assertEquals((i + 1) + ".webp", stickers.get(i)[0]);
            assertEquals("\u2615,\uD83D\uDE42", stickers.get(i)[1]);
            assertArrayEquals(stickerBytes.get(i), readAsset(id, stickers.get(i)[0]));
            assertArrayEquals(stickerBytes.get(i), readAll(resolver.openInputStream(assetUri(id, stickers.get(i)[0]))));
        }
        assertArrayEquals(tray, readAsset(id, "tray.png"));

        // The app's own loader reads both packs back through the provider; the size counts the stickers.
        List<com.cynozo.goodnight.StickerPack> loaded = StickerPackLoader.loadPacks(context);
        assertEquals(2, loaded.size());
        assertEquals(id, loaded.get(1).identifier);
        assertEquals(3, loaded.get(1).getStickers().size());
        assertEquals(stickerBytes.get(0).length * 3, loaded.get(1).getTotalSize());
    }

    /** CustomDetailsPage_B.writeContentsJson: lines joined, last separator dropped, entry put 3 characters before the end. */
    private static void splice(String filePath, String metadata) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
        StringBuilder builder = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line);
            builder.append(lineSeparator);
        }
        builder.deleteCharAt(builder.length() - 1);
        bufferedReader.close();
        builder.insert(builder.length() - 3, metadata);
        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(filePath)));
        writer.write(builder.toString());
        writer.close();
    }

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

    private static Uri assetUri(String id, String file) {
        return Uri.parse("content://" + AUTHORITY + "/stickers_asset/" + id + "/" + file);
    }

    private byte[] readAsset(String id, String file) throws IOException {
        AssetFileDescriptor fd = resolver.openAssetFileDescriptor(assetUri(id, file), "r");
        assertNotNull(fd);
        byte[] bytes = readAll(fd.createInputStream());
        assertEquals(bytes.length, fd.getLength());
        fd.close();
        return bytes;
    }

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

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
