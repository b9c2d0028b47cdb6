/*
 * Checks the status page and the saved-status screens against files written into Robolectric's
 * per-test external storage. jpeg and mp4 write fixtures with controlled modification times,
 * openStatusPage and openStatusList build the activities, and the helpers pull started intents and
 * confirm that content uris resolve to the same bytes as the files. setUp must clear
 * FileProvider's static roots cache, grant the storage permissions and map the extensions before
 * any activity is built, and stopGlide tears Glide down after each test. List order comes from the
 * modification times, all set relative to one fixed now.
 */
package com.cynozo.srickers.wastickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * J11 and J12: the status saver page of MainActivity, its viewer, and the saved statuses screens,
 * over the files WhatsApp leaves in WhatsApp/Media/.Statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * The FileProvider authority that share and set-as uris must carry.
     */
    private static final String AUTHORITY = "com.cynozo.goodnight.provider";
    /**
     * Taken once per test object, so every age given to jpeg and mp4 counts from the same moment:
     * an age of 30000 sets a time 30 s before it.
     */
    private final long now = System.currentTimeMillis();
    private File statuses;
    private File saveFolder;

    @Before
    public void setUp() throws Exception {
        // Done first, before anything in this test can fill the cache with another test's storage
        // roots.
        forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        // Fresco (MainActivity) reads the native library folder, which Robolectric leaves unset.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir(), "lib").getAbsolutePath();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder the status page reads; saveFolder is where the viewer's save button copies
        // files.
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        saveFolder = new File(Environment.getExternalStorageDirectory(), "SaveStatusfolder");
        // The platform's extension table, which Robolectric leaves empty.
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Only jpg and mp4 are mapped, the two extensions the fixtures use; the share tests expect
        // image/jpeg and video/mp4.
        shadowOf(map).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(map).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    /** Glide's threads, which may still open a FileProvider Uri of this test, end with it. */
    @After
    public void stopGlide() {
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * Each Robolectric test has its own external storage directory, while FileProvider keeps the
     * roots it read in a static cache; start every test with an empty one.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection and read with a null
        // target; the cast assumes it holds a Map.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    // ---- files as WhatsApp leaves them ----

    private File jpeg(File dir, String name, long ageMs) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // An 8x8 RGB image with one red pixel, written through ImageIO so it is a real JPEG a
        // decoder can read.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ImageIO.write(image, "jpg", file);
        // Back-dates the file by ageMs from now; the smaller the age, the newer the file.
        file.setLastModified(now - ageMs);
        return file;
    }

    private File mp4(File dir, String name, long ageMs) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's whole content is this fixed 24-byte array; the tests compare its bytes
            // and its path.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        }
        file.setLastModified(now - ageMs);
        return file;
    }

    private void idle() {
        // Runs only tasks already due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens MainActivity and goes to page 3 with the bottom navigation. */
    private StatusFragment openStatusPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // setSelectedItemId goes through the same selection listener a tap on nav_4 would.
        navigation.setSelectedItemId(R.id.nav_4);
        idle();
        StatusFragment fragment = null;
        // If several StatusFragments are attached the last one wins; none at all trips the
        // assertion below.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StatusFragment) {
                fragment = (StatusFragment) f;
            }
        }
        assertNotNull("page 3 shows StatusFragment", fragment);
        assertNotNull(fragment.getView());
        return fragment;
    }

    private List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    private RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // A fixed 1080x4000 px measure and layout pass binds rows even though no real window lays
        // the list out; without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder;
    }

    private Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The chooser's target intent. */
    private Intent chosen(Activity activity) {
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The action under test is in the chooser's EXTRA_INTENT, so it is read from there after
        // confirming the chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private byte[] read(Uri uri) throws Exception {
        // Goes through the app's ContentResolver, so the uri must resolve via the registered
        // FileProvider, not the file system.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private void assertThroughProvider(Uri uri, File file) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        // Byte-for-byte equality proves the uri maps to that exact file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(uri));
    }

    private void assertImageShows(Activity viewer) {
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.detail_imageview_container).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.detail_video_container).getVisibility());
        ImageView photo = viewer.findViewById(R.id.photoview);
        // Polls up to 100 times, 20 ms apart, for about 2 s, since Glide decodes on its own
        // threads and delivers the drawable through the main looper.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertNotNull("Glide put the image into the PhotoView", photo.getDrawable());
    }

    private ShadowVideoView videoOf(Activity viewer) {
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.detail_video_container).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.detail_imageview_container).getVisibility());
        VideoView video = viewer.findViewById(R.id.detail_video);
        // The library's VideoView holds a platform VideoView as its first child; that child's
        // shadow records the uri and the play state.
        return shadowOf((android.widget.VideoView) video.getChildAt(0));
    }

    // ---- J11 ----

    @Test
    public void statusPageListsNewestFirstWithBusinessAfterAndOpensViewerAtTappedItem() throws Exception {
        // Ages of 30, 20 and 10 s give the newest-first order new.jpg, mid.mp4, old.jpg.
        jpeg(statuses, "old.jpg", 30000);
        mp4(statuses, "mid.mp4", 20000);
        jpeg(statuses, "new.jpg", 10000);
        // A .nomedia file and a Sent folder sit beside the statuses and must not be listed.
        new File(statuses, ".nomedia").createNewFile();
        new File(statuses, "Sent").mkdirs();
        File business = new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses");
        // The business file is the newest of all yet is expected after the regular statuses.
        jpeg(business, "biz.jpg", 1000);
        PackageInfo w4b = new PackageInfo();
        w4b.packageName = "com.whatsapp.w4b";
        w4b.applicationInfo = new ApplicationInfo();
        w4b.applicationInfo.packageName = "com.whatsapp.w4b";
        w4b.applicationInfo.enabled = true;
        // An installed, enabled business package is the case in which its status folder is
        // expected to be listed as well.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(w4b);

        StatusFragment fragment = openStatusPage();
        assertEquals(Arrays.asList("new.jpg", "mid.mp4", "old.jpg", "biz.jpg"), names(fragment.adapter.files));
        RecyclerView list = fragment.getView().findViewById(R.id.status_result);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.status_btn).getVisibility());
        assertEquals("no ad fills, so the list passes through", 4, list.getAdapter().getItemCount());

        // Row 1 is mid.mp4, the only video, so its play button shows.
        RecyclerView.ViewHolder row = holderAt(list, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btnPlay).getVisibility());
        row.itemView.findViewById(R.id.iview).performClick();
        Intent open = nextStarted(fragment.getActivity());
        assertEquals(StatusList.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("current_position", -1));
        // Compared by file name, since the list reaches the intent as a serialized extra.
        assertEquals(names(fragment.adapter.files), names((List<File>) open.getSerializableExtra("listttt")));
    }

    @Test
    public void statusPageShowsEmptyStateWhenThereAreNoStatuses() {
        StatusFragment fragment = openStatusPage();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.status_result).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.status_btn).getVisibility());
    }

    private StatusList openStatusList(ArrayList<File> files, int position) {
        // The files go in as a Serializable ArrayList under the app's "listttt" key, with the
        // start index beside it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusList.class)
                .putExtra("listttt", files).putExtra("current_position", position);
        return Robolectric.buildActivity(StatusList.class, intent).setup().get();
    }

    @Test
    public void viewerShowsImageSavesSharesAndSetsAs() throws Exception {
        File image = jpeg(statuses, "photo.jpg", 1000);
        // Position 1 opens on the image, with a video before it at 0.
        StatusList viewer = openStatusList(new ArrayList<>(Arrays.asList(mp4(statuses, "clip.mp4", 2000), image)), 1);
        assertImageShows(viewer);

        viewer.findViewById(R.id.download_image).performClick();
        File saved = new File(saveFolder, "photo.jpg");
        // Saving copies the file into SaveStatusfolder under its own name and with the same bytes.
        assertTrue("saved into SaveStatusfolder", saved.exists());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved.toPath()));

        viewer.findViewById(R.id.share_image).performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertThroughProvider(share.getParcelableExtra(Intent.EXTRA_STREAM), image);

        viewer.findViewById(R.id.set_as_image).performClick();
        Intent setAs = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/jpeg", setAs.getType());
        // Set-as carries the uri as the intent's data rather than as a stream extra.
        assertThroughProvider(setAs.getData(), image);
    }

    @Test
    public void viewerPlaysVideoAndSharesItAsVideo() throws Exception {
        File clip = mp4(statuses, "clip.mp4", 1000);
        StatusList viewer = openStatusList(new ArrayList<>(Arrays.asList(clip)), 0);
        ShadowVideoView video = videoOf(viewer);
        assertEquals(clip.getAbsolutePath(), video.getVideoURIString());
        // Playback has been started on open, with the file's path as the video uri.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        viewer.findViewById(R.id.share_image).performClick();
        Intent share = chosen(viewer);
        assertEquals("video/mp4", share.getType());
        assertThroughProvider(share.getParcelableExtra(Intent.EXTRA_STREAM), clip);

        viewer.findViewById(R.id.download_image).performClick();
        assertTrue(new File(saveFolder, "clip.mp4").exists());
    }

    @Test
    public void unusableSaveFolderIsToldOnSaveAndShowsTheEmptyState() throws Exception {
        // listFiles gives null for a folder it may not read; a file in the folder's place does the
        // same for root, which may read any folder.
        saveFolder.createNewFile();
        StatusList viewer = openStatusList(new ArrayList<>(Arrays.asList(jpeg(statuses, "photo.jpg", 1000))), 0);
        viewer.findViewById(R.id.download_image).performClick();
        // The failed save is reported with a toast.
        assertEquals("Status could not be saved", ShadowToast.getTextOfLatestToast());

        DownloadedStatus saved = Robolectric.buildActivity(DownloadedStatus.class).setup().get();
        // The saved-statuses screen meets the same unusable folder and shows its empty notice.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.nodownloaded).getVisibility());
    }

    // ---- J12 ----

    @Test
    public void folderButtonOpensSavedStatusesWhoseViewerShowsSharesSetsAsAndDeletes() throws Exception {
        jpeg(statuses, "s1.jpg", 1000);
        // The saved folder holds an image and a video, ages 5 and 4 s.
        File savedImage = jpeg(saveFolder, "saved.jpg", 5000);
        File savedClip = mp4(saveFolder, "savedclip.mp4", 4000);

        StatusFragment fragment = openStatusPage();
        fragment.getView().findViewById(R.id.action_folderrr).performClick();
        Intent openSaved = nextStarted(fragment.getActivity());
        assertEquals(DownloadedStatus.class.getName(), openSaved.getComponent().getClassName());

        ActivityController<DownloadedStatus> savedController = Robolectric.buildActivity(DownloadedStatus.class, openSaved).setup();
        DownloadedStatus saved = savedController.get();
        // Compared as sets, since this test does not fix the saved list's order.
        assertEquals(new java.util.HashSet<>(Arrays.asList("saved.jpg", "savedclip.mp4")), new java.util.HashSet<>(names(saved.files)));
        assertEquals(View.GONE, saved.findViewById(R.id.nodownloaded).getVisibility());
        RecyclerView list = saved.findViewById(R.id.recycler12);
        assertEquals(2, list.getAdapter().getItemCount());

        // The viewer is opened at the image's actual index, whatever order the list came in.
        int imageAt = names(saved.files).indexOf("saved.jpg");
        holderAt(list, imageAt).itemView.findViewById(R.id.iview).performClick();
        Intent openViewer = nextStarted(saved);
        assertEquals(DownloadStatusList.class.getName(), openViewer.getComponent().getClassName());
        assertEquals(imageAt, openViewer.getIntExtra("current_position", -1));

        DownloadStatusList viewer = Robolectric.buildActivity(DownloadStatusList.class, openViewer).setup().get();
        assertImageShows(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.delete_image).getVisibility());

        viewer.findViewById(R.id.share_image).performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertThroughProvider(share.getParcelableExtra(Intent.EXTRA_STREAM), savedImage);

        viewer.findViewById(R.id.set_as_image).performClick();
        Intent setAs = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertThroughProvider(setAs.getData(), savedImage);

        viewer.findViewById(R.id.delete_image).performClick();
        assertFalse("deleted", savedImage.exists());
        // Deleting removes the file and closes the viewer.
        assertTrue("back to the saved list", viewer.isFinishing());

        // Pausing and resuming makes the saved list read the folder again.
        savedController.pause().resume();
        assertEquals(Arrays.asList("savedclip.mp4"), names(saved.files));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("the spacing is not added again", 1, list.getItemDecorationCount());

        // The saved video plays once it is prepared.
        holderAt(list, 0).itemView.findViewById(R.id.iview).performClick();
        DownloadStatusList videoViewer = Robolectric.buildActivity(DownloadStatusList.class, nextStarted(saved)).setup().get();
        ShadowVideoView video = videoOf(videoViewer);
        assertEquals(savedClip.getAbsolutePath(), video.getVideoURIString());
        // The test fires the prepared callback itself; only after it is playback expected to
        // start.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
