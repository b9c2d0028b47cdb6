/*
 * Runs the gif screens under Robolectric against a local HttpServer that serves three fixed GIFs,
 * so downloads, shares and set-as actions can be checked byte for byte against what was served.
 * setUp starts the server on a free loopback port and records its base URL, which openGifList puts
 * in front of each path it stores in an ImageItem; tearDown stops the server and resets Glide.
 * Background downloads are waited on with await, which sleeps and then drains the main looper
 * until a condition holds. Shared files are read back through the content resolver to prove the
 * app's file provider serves them with the served bytes.
 */
package com.cynozo.goodnight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.cynozo.srickers.wastickerapps.DownloadCompleteListener;
import com.cynozo.srickers.wastickerapps.DownloadError;
import com.cynozo.srickers.wastickerapps.DownloadPriority;
import com.cynozo.srickers.wastickerapps.FileDownloader;
import com.cynozo.srickers.wastickerapps.ImageItem;
import com.cynozo.srickers.wastickerapps.ImagePagerAdapter;
import com.cynozo.srickers.wastickerapps.NativeAdsAdapter;
import com.cynozo.srickers.wastickerapps.NetworkUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J14: GifList pages through GIFs served over HTTP and downloads, shares and sets them; DownloadedGif
 * lists, shares and deletes what was downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GifTest {

    /**
     * Authority that every shared URI must carry; assertThroughProvider checks it before it reads
     * the stream.
     */
    private static final String AUTHORITY = "com.cynozo.goodnight.provider";
    /** Three 1x1 GIFs, told apart by the colour in their palette. */
    private static final byte[][] GIFS = {gif(0xff, 0, 0), gif(0, 0xff, 0), gif(0, 0, 0xff)};
    /**
     * Paths are indexed in step with GIFS, so the handler answers path i with GIFS[i]; the second
     * holds a space, and getPath on the request URI gives it back decoded from %20.
     */
    private static final String[] PATHS = {"/a.gif", "/good night.gif", "/c.gif"};

    /**
     * A new server is made in each setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Scheme, host and the port picked at bind time; paths from PATHS are appended to it.
     */
    private String base;
    /**
     * Folder under external storage, named after the app_name string, where downloads are expected
     * to land and which the tests list and read.
     */
    private File imgfolder;

    /**
     * Each argument is cast to a byte, so values above 127 such as 0xff still fit.
     */
    private static byte[] gif(int r, int g, int b) {
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) r, (byte) g, (byte) b, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
    }

    @Before
    public void setUp() throws Exception {
        // Called before anything touches the file provider, so roots kept from an earlier test are
        // not reused.
        com.cynozo.srickers.wastickerapps.StatusTest.forgetFileProviderRoots();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Maps the request path to its index in PATHS, or -1 for anything unknown, such as
            // /missing.gif in the failure test.
            int index = java.util.Arrays.asList(PATHS).indexOf(exchange.getRequestURI().getPath());
            if (index < 0) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/gif");
                // Content-Length is the exact GIF size, unlike the /cut.gif handler added in the
                // failure test.
                exchange.sendResponseHeaders(200, GIFS[index].length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(GIFS[index]);
                }
            }
            // Closing the exchange ends the response in both branches; on the 404 branch nothing
            // else would end it.
            exchange.close();
        });
        server.start();
        // getAddress reports the port that was actually bound, which is only known once the server
        // has been created with port 0.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        imgfolder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/imgfolder");
        // Registers the gif extension so the app's MIME lookups for saved files give image/gif.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Releases Glide's singleton so image loads started in one test do not carry into the
        // next.
        com.bumptech.glide.Glide.tearDown();
    }

    private void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work has posted what the test waits for. */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // Checked once first, so a condition that already holds costs no sleep.
        boolean ok = done.getAsBoolean();
        // At most 250 rounds of 20 ms, about five seconds, before the assertion fails with the
        // given message.
        for (int i = 0; i < 250 && !ok; i++) {
            // The sleep gives background threads time to post, and idle then runs what they
            // posted.
            Thread.sleep(20);
            idle();
            ok = done.getAsBoolean();
        }
        assertTrue(what, ok);
    }

    private Intent chosen(Intent chooser) {
        // Each share in these tests goes through a chooser, and the assertions look at the intent
        // wrapped in EXTRA_INTENT.
        assertNotNull("an activity was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Intent awaitChosen(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        // The one-slot array keeps the intent the lambda takes, because getNextStartedActivity
        // removes it from the queue.
        await("the chooser opened", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return chosen(started[0]);
    }

    private void assertThroughProvider(Uri uri, byte[] expected) throws Exception {
        assertEquals(AUTHORITY, uri.getAuthority());
        // Reading through the content resolver shows that the provider can serve the URI, not just
        // that a file exists.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    private GifList openGifList(int position, String... paths) throws Exception {
        // The app builds no such list itself (nothing starts GifList), so the test fills the field.
        java.lang.reflect.Field pathField = ImageItem.class.getDeclaredField("path");
        // The field is not public, so access must be forced before set is called.
        pathField.setAccessible(true);
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            ImageItem item = new ImageItem();
            // Each item holds an absolute URL on the local server, so the activity downloads from
            // it.
            pathField.set(item, base + path);
            items.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifList.class)
                .putExtra("current_position", position).putExtra("listttt", items);
        // setup takes the activity through create, start and resume; idle then lets the pager's
        // first layout run.
        GifList gifList = Robolectric.buildActivity(GifList.class, intent).setup().get();
        idle();
        return gifList;
    }

    @Test
    public void gifListPagesThroughGifsAndDownloadsTheCurrentOne() throws Exception {
        // Opens on page 1 of 3.
        GifList gifList = openGifList(1, PATHS);
        ViewPager pager = gifList.findViewById(R.id.viewpager_imagelist);
        assertTrue(pager.getAdapter() instanceof ImagePagerAdapter);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, gifList.currentPosition);

        // With smooth scrolling off the page switches at once, so one idle is enough for
        // currentPosition to follow.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(2, gifList.currentPosition);

        gifList.findViewById(R.id.download_image).performClick();
        // The toast prefix marks success; the full text is compared below once the saved path is
        // known.
        await("page 2 downloaded", () -> ShadowToast.getTextOfLatestToast().startsWith("Gif SAVED at"));
        // Only one file is expected in the folder: the one just saved for page 2.
        File saved = imgfolder.listFiles()[0];
        assertArrayEquals(GIFS[2], Files.readAllBytes(saved.toPath()));
        assertEquals("Gif SAVED at " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // Share uses the file just saved.
        gifList.findViewById(R.id.share_image).performClick();
        // No await is needed, because the file already exists and the chooser starts during the
        // click.
        Intent share = chosen(shadowOf(gifList).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertThroughProvider(share.getParcelableExtra(Intent.EXTRA_STREAM), GIFS[2]);
    }

    @Test
    public void gifListShareAndSetAsDownloadFirstWhenNotSaved() throws Exception {
        GifList gifList = openGifList(1, PATHS);

        // Page 1's URL has a space, which is sent as %20.
        gifList.findViewById(R.id.share_image).performClick();
        // awaitChosen is needed because the share first downloads page 1 and only then starts the
        // chooser.
        Intent share = awaitChosen(gifList);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertThroughProvider(share.getParcelableExtra(Intent.EXTRA_STREAM), GIFS[1]);
        // The download started by share also leaves the file in imgfolder.
        assertArrayEquals(GIFS[1], Files.readAllBytes(imgfolder.listFiles()[0].toPath()));

        ((ViewPager) gifList.findViewById(R.id.viewpager_imagelist)).setCurrentItem(0, false);
        idle();
        // Page 0 has not been downloaded, so set-as also downloads first.
        gifList.findViewById(R.id.set_as_image).performClick();
        Intent setAs = awaitChosen(gifList);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/gif", setAs.getType());
        // ATTACH_DATA carries its URI in the intent data, not in EXTRA_STREAM.
        assertThroughProvider(setAs.getData(), GIFS[0]);
    }

    @Test
    public void anotherListSharesItsOwnGifAtTheSamePage() throws Exception {
        GifList first = openGifList(0, PATHS);
        first.findViewById(R.id.share_image).performClick();
        assertThroughProvider(awaitChosen(first).getParcelableExtra(Intent.EXTRA_STREAM), GIFS[0]);

        // A second list holding only PATHS[2], also at position 0, must share its own GIF and not
        // the file the first list saved for position 0.
        GifList other = openGifList(0, PATHS[2]);
        other.findViewById(R.id.share_image).performClick();
        assertThroughProvider(awaitChosen(other).getParcelableExtra(Intent.EXTRA_STREAM), GIFS[2]);
    }

    @Test
    public void failedDownloadsReportAnErrorOnTheMainThreadAndLeaveNoFile() throws Exception {
        // The downloader is driven as GifList drives it, with a listener that records each call.
        server.createContext("/cut.gif", exchange -> {
            // Promising 1000 bytes and closing after the short GIF makes the client see the stream
            // end early.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(GIFS[0]);
            exchange.getResponseBody().flush();
            exchange.close();   // 1000 bytes promised, fewer sent
        });
        int refused;
        // Binding a socket and then closing it gives a loopback port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refused = closed.getLocalPort();
        }
        // The folder must exist, so each failure comes from the network and not from a missing
        // directory.
        imgfolder.mkdirs();
        // Three kinds of failure in order: a 404, a refused connection and a truncated body.
        String[] urls = {base + "/missing.gif", "http://127.0.0.1:" + refused + "/a.gif", base + "/cut.gif"};
        for (int i = 0; i < urls.length; i++) {
            String name = "Image" + i + ".gif";
            // Synchronized because the callbacks may run on a thread other than the test's.
            List<String> calls = Collections.synchronizedList(new ArrayList<>());
            FileDownloader.create(urls[i], imgfolder.getAbsolutePath(), name)
                    .setTag("downloadTest").setPriority(DownloadPriority.MEDIUM).build()
                    .setProgressListener((done, total) -> { })
                    .setCompleteListener(new DownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete() {
                            calls.add("complete");
                        }

                        @Override
                        public void onDownloadError(DownloadError error) {
                            // Records which thread the error arrived on; the test expects the main
                            // looper.
                            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "error on main" : "error off main");
                        }
                    });
            // Waits for any callback, then requires exactly one: an error on the main thread.
            await(urls[i] + " ended", () -> !calls.isEmpty());
            assertEquals(urls[i], Collections.singletonList("error on main"), calls);
            assertFalse(name, new File(imgfolder, name).exists());
            // Neither the final name nor a .part file may be left after a failure.
            assertFalse(name + ".part", new File(imgfolder, name + ".part").exists());
        }
    }

    private RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // A RecyclerView lays out no rows until it is measured; a fixed 1080 by 4000 size gives
        // room for the rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder;
    }

    @Test
    public void downloadedGifListsSharesToWhatsAppSharesAndDeletes() throws Exception {
        // With adStatus "1" the test expects the list adapter to be wrapped in NativeAdsAdapter,
        // as the instanceof check below asserts.
        NetworkUtil.adStatus = "1";
        imgfolder.mkdirs();
        // Both files are written before the activity starts, so its scan of the folder finds them.
        Files.write(new File(imgfolder, "Image0.gif").toPath(), GIFS[0]);
        Files.write(new File(imgfolder, "Image1.gif").toPath(), GIFS[1]);

        DownloadedGif downloaded = Robolectric.buildActivity(DownloadedGif.class).setup().get();
        idle();
        RecyclerView list = downloaded.findViewById(R.id.recycler12);
        assertEquals(View.GONE, downloaded.findViewById(R.id.nodownloaded).getVisibility());
        assertTrue(list.getAdapter() instanceof NativeAdsAdapter);
        assertEquals("no ad fills, so the list passes through", 2, list.getAdapter().getItemCount());
        assertEquals(2, downloaded.adapter.getItemCount());

        // Row order comes from imagePaths and may differ from the order of writing, so the
        // expected bytes are read from the listed file.
        File first = new File(downloaded.imagePaths.get(0));
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        File second = new File(downloaded.imagePaths.get(1));

        // Row 0's button sends a direct SEND to a fixed package, with no chooser.
        holderAt(list, 0).itemView.findViewById(R.id.whatsapp_download).performClick();
        Intent toWhatsApp = shadowOf(downloaded).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toWhatsApp.getAction());
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertThroughProvider(toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM), firstBytes);

        holderAt(list, 1).itemView.findViewById(R.id.download_share).performClick();
        Intent share = chosen(shadowOf(downloaded).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertThroughProvider(share.getParcelableExtra(Intent.EXTRA_STREAM), Files.readAllBytes(second.toPath()));

        // Deleting row 0 must remove the file, shrink the list to one row and move the second path
        // to index 0.
        holderAt(list, 0).itemView.findViewById(R.id.dowload_delete).performClick();
        assertFalse("deleted", first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // Lays the list out again so the holder for the removed row is gone before position 1 is
        // checked.
        holderAt(list, 0);
        assertEquals("no row is left for the deleted file", null, list.findViewHolderForAdapterPosition(1));
        assertEquals(second.getAbsolutePath(), downloaded.imagePaths.get(0));
    }

    @Test
    public void downloadedGifShowsEmptyStateWithoutDownloads() throws Exception {
        DownloadedGif downloaded = Robolectric.buildActivity(DownloadedGif.class).setup().get();
        // With no folder at all, both the empty view and a toast appear.
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.nodownloaded).getVisibility());
        assertEquals("No Image Downloaded Yet", ShadowToast.getTextOfLatestToast());

        // listFiles gives null for a folder it may not read; a file in the folder's place does the
        // same for root, which may read any folder.
        imgfolder.getParentFile().mkdirs();
        // createNewFile needs the parent folders made on the line above.
        imgfolder.createNewFile();
        downloaded = Robolectric.buildActivity(DownloadedGif.class).setup().get();
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.nodownloaded).getVisibility());
    }
}
