/*
 * Robolectric tests that drive the sticker editor end to end: page 2's create button, the gallery
 * pick, uCrop, CropScreen, the shape croppers, the free-hand cutter, the eraser and the save that
 * lists a new pack. The screens hand images to each other through the static BitmapHolder fields,
 * so each test sets or reads those fields rather than parsing intents. Each next activity is built
 * from the intent captured by getNextStartedActivityForResult, and results travel back by
 * receiveResult in reverse order. setUp writes the picked PNG and registers an in-memory media
 * store provider, and the DecodingMediaStore shadow makes getBitmap decode real bytes. Helpers
 * synthesise touches and advance the main looper so posted work runs.
 */
package myy.photocutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.wastickerapps.BitmapHolder;
import com.cynozo.srickers.wastickerapps.BitmapTrimmer;
import com.cynozo.srickers.wastickerapps.StickerPackListFragment;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import myy.photocutpaste.crop.CropScreen;
import myy.photocutpaste.crop.CropperView;
import myy.photocutpaste.crop.FreeHandCropperScreen;
import myy.photocutpaste.crop.cropthirdparty.CropImageCut;
import myy.photocutpaste.erase.DrawingView;
import myy.photocutpaste.erase.EraseActivity_AutoCutPaste;
import myy.photocutpaste.erase.PhotoEraserView;
import myy.photocutpaste.photoviewer.PhotoViewerCustomeView;

/**
 * J10: page 2's "create sticker" → gallery → uCrop → CropScreen; shape crops; free-hand cut →
 * eraser (manual, undo, redo, auto) → save into "My Sticker Maker", listed on page 2.
 * The test image is 200x200: left half red, right half blue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditorChainTest.DecodingMediaStore.class)
public class EditorChainTest {

    /**
     * The two-colour PNG every test picks, cuts or decodes. It lives in the external storage root,
     * beside the folder the save step writes into.
     */
    private File picture;
    /**
     * Set only by cropScreenFromPageTwo. It later receives CropScreen's 886 result so page 2
     * reloads.
     */
    private MainActivity main;
    private StickerPackListFragment pageTwo;
    /**
     * The launch of CropScreen from page 2. Its intent is the key receiveResult uses to route the
     * final result back to the main activity.
     */
    private ShadowActivity.IntentForResult toCropScreen;
    /**
     * Overwritten by each shapeCrop call, so it holds the launch of the last shape cropper
     * started.
     */
    private ShadowActivity.IntentForResult toShapeCrop;

    /**
     * Runs before each test and registers a new provider, so the media store rows start empty
     * every time.
     */
    @Before
    public void setUp() throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Columns 0 to 99 are red and 100 to 199 blue, so any cut across the middle holds both
        // colours and their positions can be checked.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Routes the app's MediaStore inserts and queries to MediaStoreProvider below, which is
        // what lets the saved sticker appear as a folder later.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void shapeCropsReturnBitmapsOfTheShapeAspect() {
        // Every shape is cropped from this one CropScreen, with no page 2 or uCrop in front of it.
        ActivityController<CropScreen> crop = cropScreenAsPageTwoStartsIt();

        Bitmap heart = shapeCrop(crop, "heart");
        assertEquals(heart.getWidth(), heart.getHeight());
        // Two pixels in from the bottom-left corner lies outside the heart, so the crop must be
        // transparent there.
        assertEquals(0, Color.alpha(heart.getPixel(2, heart.getHeight() - 2)));     // outside the heart
        // A quarter of the width falls in the image's red half.
        assertEquals(Color.RED, heart.getPixel(heart.getWidth() / 4, heart.getHeight() / 2));

        Bitmap tall = shapeCrop(crop, "rect1x2");
        assertEquals(2 / 3f, tall.getWidth() / (float) tall.getHeight(), 0.01f);
        Bitmap wide = shapeCrop(crop, "rect2x1");
        assertEquals(3 / 2f, wide.getWidth() / (float) wide.getHeight(), 0.01f);

        // The circle's corner pixel must be clear, while three quarters across lands in the blue
        // half.
        Bitmap circle = shapeCrop(crop, "circle");
        assertEquals(circle.getWidth(), circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(1, 1)));
        assertEquals(Color.BLUE, circle.getPixel(circle.getWidth() * 3 / 4, circle.getHeight() / 2));

        // the crop's result ends CropScreen with 886, which page 2 waits for
        shadowOf(crop.get()).receiveResult(toShapeCrop.intent, Activity.RESULT_OK, new Intent());
        // receiveResult matches the intent to the request code recorded at launch, which is 787
        // for shape crops.
        assertEquals(886, shadowOf(crop.get()).getResultCode());
        assertTrue(crop.get().isFinishing());
    }

    @Test
    public void freeHandCutEraseAndSaveShowOnPageTwo() throws Exception {
        // Unlike the shape test, this runs the whole route from the launcher, so main, pageTwo and
        // toCropScreen are set.
        ActivityController<CropScreen> crop = cropScreenFromPageTwo();

        // free hand: a square path of 80x80 across the red/blue border, confirmed in the dialog
        crop.get().onClickFreeHandCrop(null);
        ShadowActivity.IntentForResult toCutter = shadowOf(crop.get()).getNextStartedActivityForResult();
        assertEquals(788, toCutter.requestCode);
        ActivityController<FreeHandCropperScreen> cutter =
                Robolectric.buildActivity(FreeHandCropperScreen.class, toCutter.intent).setup();
        idle();
        // The square is centred on the cropper view, in view pixels, so it straddles the image's
        // colour border when the image is centred in the view.
        CropperView cropper = cutter.get().findViewById(R.id.cropperview);
        float cx = cropper.getWidth() / 2f;
        float cy = cropper.getHeight() / 2f;
        // The last point stops one pixel below the first, leaving the path almost closed before
        // the finger lifts.
        drag(cropper, new float[][]{{cx - 40, cy - 40}, {cx + 40, cy - 40}, {cx + 40, cy + 40}, {cx - 40, cy + 40}, {cx - 40, cy - 39}});
        clickDialogConfirm();

        ShadowActivity.IntentForResult toEraser = shadowOf(cutter.get()).getNextStartedActivityForResult();
        assertEquals(789, toEraser.requestCode);
        // The cutter passes its result to the eraser through this static field, not through the
        // intent.
        Bitmap cut = BitmapHolder.cutBitmap;
        // only the path's bounds: the 80x80 square (half-opaque or more), in a margin for the outline's soft edge
        assertTrue(cut.getWidth() + "x" + cut.getHeight(), cut.getWidth() <= 120 && cut.getHeight() <= 120);
        // The half-opaque bounds are measured, and not the bitmap size, because the outline's soft
        // edge adds partly clear pixels around the square.
        int[] solid = solidBounds(cut);
        assertEquals(80, solid[2] - solid[0], 2);
        assertEquals(80, solid[3] - solid[1], 2);
        // Twenty pixels inside each solid edge must still show the source colours, red on the left
        // and blue on the right.
        assertNear(Color.RED, cut.getPixel(solid[0] + 20, cut.getHeight() / 2));
        assertNear(Color.BLUE, cut.getPixel(solid[2] - 20, cut.getHeight() / 2));

        // eraser
        ActivityController<EraseActivity_AutoCutPaste> eraser =
                Robolectric.buildActivity(EraseActivity_AutoCutPaste.class, toEraser.intent).setup();
        idle();
        EraseActivity_AutoCutPaste erase = eraser.get();
        // The DrawingView is the second child of main_rel, so this depends on the layout's child
        // order.
        DrawingView canvas = (DrawingView) ((RelativeLayout) erase.findViewById(R.id.main_rel)).getChildAt(1);
        Bitmap start = canvas.getFinalBitmap();
        // the cut at 1.5 times its size, fitted in the view
        float scale = Math.min(canvas.getWidth() / (float) start.getWidth(), canvas.getHeight() / (float) start.getHeight());
        float left = (canvas.getWidth() - start.getWidth() * scale) / 2;
        float top = (canvas.getHeight() - start.getHeight() * scale) / 2;
        // The cut's coordinates are scaled by 3/2 to reach the eraser bitmap. Multiplying before
        // dividing keeps the integer rounding small: solid[0] = 20 gives (40 * 3) / 2 = 60.
        int redX = (solid[0] + 20) * 3 / 2, blueX = (solid[2] - 20) * 3 / 2, midY = start.getHeight() / 2;
        // The red point moved into view coordinates, where the touch events are delivered.
        float[] redInView = {left + redX * scale, top + midY * scale};

        erase.findViewById(R.id.iv_Manual).performClick();
        ((SeekBar) erase.findViewById(R.id.offset_seekbar)).setProgress(300);      // brush right under the finger
        // A 10-pixel stroke straight down from the red point, which must clear that point's alpha.
        drag(canvas, new float[][]{redInView, {redInView[0], redInView[1] + 10}});
        assertEquals(0, Color.alpha(canvas.getFinalBitmap().getPixel(redX, midY)));

        // Undo and redo complete on a worker that posts back to the main thread, so a single idle
        // is not enough and the result is polled.
        erase.findViewById(R.id.iv_Undo).performClick();
        waitFor(() -> canvas.getFinalBitmap().getPixel(redX, midY) == start.getPixel(redX, midY));
        erase.findViewById(R.id.iv_Redo).performClick();
        waitFor(() -> Color.alpha(canvas.getFinalBitmap().getPixel(redX, midY)) == 0);

        erase.findViewById(R.id.iv_Auto).performClick();
        // A single point makes drag send down and up at the same place, so in auto mode this is a
        // tap on the blue side.
        drag(canvas, new float[][]{{left + blueX * scale, top + midY * scale}});
        Bitmap edited = canvas.getFinalBitmap();
        // Blue pixels at the tap and 20 above it must be gone, while red 25 above the red point
        // stays, so the auto erase must not cross into the red part.
        assertEquals(0, Color.alpha(edited.getPixel(blueX, midY)));
        assertEquals(0, Color.alpha(edited.getPixel(blueX, midY - 20)));
        assertNear(Color.RED, edited.getPixel(redX, midY - 25));

        // save: a PNG with those transparent pixels in "My Sticker Maker"
        erase.findViewById(R.id.iv_save).performClick();
        clickDialogConfirm();
        assertEquals(889, shadowOf(erase).getResultCode());
        assertTrue(erase.isFinishing());
        // Exactly one PNG is expected, so the folder must hold only this save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "My Sticker Maker").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = decode(saved[0]);
        // The saved file must match the edited bitmap's width and its cleared pixels, so the image
        // is written without trimming or scaling.
        assertEquals(edited.getWidth(), png.getWidth());
        assertEquals(0, Color.alpha(png.getPixel(redX, midY)));
        assertEquals(0, Color.alpha(png.getPixel(blueX, midY)));
        assertNear(Color.RED, png.getPixel(redX, midY - 25));

        // the results go back: eraser → cutter (888) → CropScreen (886)
        shadowOf(cutter.get()).receiveResult(toEraser.intent, 889, shadowOf(erase).getResultIntent());
        assertEquals(888, shadowOf(cutter.get()).getResultCode());
        assertTrue(cutter.get().isFinishing());
        shadowOf(crop.get()).receiveResult(toCutter.intent, 888, shadowOf(cutter.get()).getResultIntent());
        assertEquals(886, shadowOf(crop.get()).getResultCode());
        assertTrue(crop.get().isFinishing());

        // page 2 reloads and lists the sticker folder as a pack
        shadowOf(main).receiveResult(toCropScreen.intent, 886, shadowOf(crop.get()).getResultIntent());
        final RecyclerView list = pageTwo.getView().findViewById(R.id.list_result);
        // The list fills asynchronously, so the test polls until a row shows the folder name.
        waitFor(() -> findText(list, "My Sticker Maker") != null);
    }

    @Test
    public void trimTransparentKeepsExactlyTheOpaqueRectangle() {
        // {left, top, right, bottom} (right and bottom exclusive) in a 50x40 bitmap
        int[][] rects = {{10, 5, 30, 15}, {30, 25, 50, 40}, {0, 0, 50, 40}, {7, 9, 8, 10}};
        for (int[] r : rects) {
            Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
            for (int x = r[0]; x < r[2]; x++) {
                for (int y = r[1]; y < r[3]; y++) {
                    bitmap.setPixel(x, y, Color.RED);
                }
            }
            // Both corners of the result must be red, so not one transparent row or column may be
            // left on any side.
            Bitmap trimmed = BitmapTrimmer.trimTransparent(bitmap);
            String rect = java.util.Arrays.toString(r);
            assertEquals(rect, r[2] - r[0], trimmed.getWidth());
            assertEquals(rect, r[3] - r[1], trimmed.getHeight());
            assertEquals(rect, Color.RED, trimmed.getPixel(0, 0));
            assertEquals(rect, Color.RED, trimmed.getPixel(trimmed.getWidth() - 1, trimmed.getHeight() - 1));
        }
    }

    @Test
    public void pinchGoesOnWithANewFingerAfterTheFirstLifts() {
        CropperView cropper = cutterOnPicture();
        float cx = cropper.getWidth() / 2f;
        float cy = cropper.getHeight() / 2f;
        ((FreeHandCropperScreen) cropper.getContext()).onClickMode(null);                 // zoom mode
        // Each finger is {pointer id, x, y}. The first two start 40 pixels apart around the
        // centre, and the third reuses the first finger's spot with a new id.
        float[] first = {0, cx - 20, cy}, second = {1, cx + 20, cy}, third = {2, cx - 20, cy};
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first));
        // The pointer index is shifted into the action, here index 1, so the second finger is
        // reported as the one going down.
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, first, second));
        // With no index shifted in, the lifting pointer is index 0, the first finger.
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, first, second));    // the first finger lifts
        // The new finger takes index 1 beside the second finger, which is now at index 0. The
        // pinch must pick it up without a fresh ACTION_DOWN.
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, second, third));
        third[1] = cx - 60;                                                                 // spacing 40 → 80: twice the size
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, second, third));
        // Index 1, the third finger, lifts first, and ACTION_UP then ends the gesture with the
        // second.
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, second, third));
        cropper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, second));
        idle();

        // an 80x80 square drawn on the doubled image cuts 40x40 of it
        ((FreeHandCropperScreen) cropper.getContext()).onClickMode(null);
        drag(cropper, new float[][]{{cx - 40, cy - 40}, {cx + 40, cy - 40}, {cx + 40, cy + 40}, {cx - 40, cy + 40}});
        clickDialogConfirm();
        int[] solid = solidBounds(BitmapHolder.cutBitmap);
        assertEquals(40, solid[2] - solid[0], 2);
        assertEquals(40, solid[3] - solid[1], 2);
    }

    @Test
    public void eraserViewFitsATallBitmapAndViewerSkipsAMissingFile() {
        PhotoEraserView eraser = new PhotoEraserView(RuntimeEnvironment.getApplication());
        // The view needs a size before getBitmap can fit the bitmap to it.
        eraser.layout(0, 0, 100, 200);
        // A 50x400 bitmap in a 100x200 view: the height limits, giving factor 200 / 400 = 0.5, so
        // the bitmap becomes 25x200.
        BitmapHolder.eraserBitmap = Bitmap.createBitmap(50, 400, Bitmap.Config.ARGB_8888);
        eraser.getBitmap();
        assertEquals(25, BitmapHolder.eraserBitmap.getWidth());
        assertEquals(200, BitmapHolder.eraserBitmap.getHeight());

        PhotoViewerCustomeView viewer = new PhotoViewerCustomeView(RuntimeEnvironment.getApplication());
        // A path that does not exist: after layout the viewer must hold no bitmap instead of
        // failing.
        viewer.setImagePath(new File(picture.getParentFile(), "missing.png").getPath());
        viewer.layout(0, 0, 100, 200);
        assertNull(viewer.getBitmapImage());
    }

    // --- helpers ---

    /** The free-hand cutter on the test's image, as CropScreen starts it. */
    private CropperView cutterOnPicture() {
        // FreeHandCropperScreen starts from BitmapHolder.bitmap, so it is filled before the
        // activity is built.
        BitmapHolder.bitmap = decode(picture);
        FreeHandCropperScreen cutter = Robolectric.buildActivity(FreeHandCropperScreen.class).setup().get();
        idle();
        return cutter.findViewById(R.id.cropperview);
    }

    /** One event with the given pointers down, each {id, x, y}. */
    private static MotionEvent touch(int action, float[]... pointers) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids come from the first entry, so a finger keeps its id while its index
            // changes between events.
            ids[i].id = (int) pointers[i][0];
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = pointers[i][1];
            points[i].y = pointers[i][2];
        }
        long now = SystemClock.uptimeMillis();
        // The pointer count comes from the arrays. The meta state, button state, device, edge
        // flags, source and flags are all 0, and the precisions are 1. The caller must put any
        // pointer index into the action.
        return MotionEvent.obtain(now, now, action, pointers.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Launcher → page 2 → "create sticker" → Gallery picks the test's image → uCrop → CropScreen. */
    private ActivityController<CropScreen> cropScreenFromPageTwo() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();     // Fresco's SoLoader needs it
        // Starting from the launch intent opens the main activity as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        // This bottom-navigation item brings up the sticker pack list, and its fragment is then
        // found among the attached ones.
        main.findViewById(R.id.nav_3).performClick();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StickerPackListFragment) {
                pageTwo = (StickerPackListFragment) fragment;
            }
        }
        assertNotNull("page 2 is shown", pageTwo);

        pageTwo.getView().findViewById(R.id.action_create_sticker).performClick();
        clickDialogConfirm();                                                           // "Gallery"
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The started intent wraps the gallery pick in EXTRA_INTENT, as a chooser does, so the
        // inner action is checked.
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery's answer is a file Uri of the test PNG, which the app passes on to uCrop.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult toCrop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        Activity uCrop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        // Pressing uCrop's crop action sets its result, which is then delivered to the main
        // activity as the real flow would.
        uCrop.findViewById(UCropActivity.CROP_ID).performClick();
        shadowOf(main).receiveResult(toCrop.intent, shadowOf(uCrop).getResultCode(), shadowOf(uCrop).getResultIntent());

        toCropScreen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropScreen.class.getName(), toCropScreen.intent.getComponent().getClassName());
        // Only the low 16 bits are compared because the support library puts the fragment's index
        // into the upper bits of request codes started from a fragment.
        assertEquals(786, toCropScreen.requestCode & 0xffff);
        // uCrop's output reaches CropScreen through BitmapHolder. It must be square and keep red
        // on the left and blue on the right.
        Bitmap picked = BitmapHolder.bitmap;
        assertEquals(picked.getWidth(), picked.getHeight());
        assertNear(Color.RED, picked.getPixel(picked.getWidth() / 4, picked.getHeight() / 2));
        assertNear(Color.BLUE, picked.getPixel(picked.getWidth() * 3 / 4, picked.getHeight() / 2));
        return Robolectric.buildActivity(CropScreen.class, toCropScreen.intent).setup();
    }

    /** Same colour, give or take the uCrop stand-in's JPEG. */
    private static void assertNear(int expected, int actual) {
        // The shifts 0, 8, 16 and 24 pick out blue, green, red and alpha, and each may differ by
        // at most 16. For example, FF0000 against F00808 differs by 15, 8 and 8, and passes.
        for (int shift = 0; shift <= 24; shift += 8) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), Math.abs(e - a) <= 16);
        }
    }

    /** CropScreen with BitmapHolder.bitmap holding the picked image, as page 2 starts it after uCrop. */
    private ActivityController<CropScreen> cropScreenAsPageTwoStartsIt() {
        // Fills the same static field page 2 fills, then builds CropScreen with no intent.
        BitmapHolder.bitmap = decode(picture);
        return Robolectric.buildActivity(CropScreen.class).setup();
    }

    private Bitmap shapeCrop(ActivityController<CropScreen> crop, String shape) {
        CropScreen screen = crop.get();
        // Each name calls the matching button handler, which must start CropImageCut for a result
        // instead of finishing.
        switch (shape) {
            case "heart": screen.onClickHeart(null); break;
            case "circle": screen.onClickCircle(null); break;
            case "rect1x2": screen.onClickRect1X2(null); break;
            case "rect2x1": screen.onClickRect2X1(null); break;
        }
        assertTrue("CropScreen waits for the crop", !screen.isFinishing());
        toShapeCrop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(787, toShapeCrop.requestCode);
        ActivityController<CropImageCut> cut = Robolectric.buildActivity(CropImageCut.class, toShapeCrop.intent).setup();
        // Applying the crop must set RESULT_OK, finish, and leave the cropped image in
        // BitmapHolder.cutBitmap, which is returned.
        cut.get().onClickApply(null);
        assertEquals(Activity.RESULT_OK, shadowOf(cut.get()).getResultCode());
        assertTrue(cut.get().isFinishing());
        return BitmapHolder.cutBitmap;
    }

    /** Bounds {left, top, right, bottom} of the pixels at least half opaque. */
    private static int[] solidBounds(Bitmap bitmap) {
        // The bounds start inverted, {width, height, 0, 0}, so the first half-opaque pixel sets
        // all four. If no pixel qualifies, right stays below left.
        int[] bounds = {bitmap.getWidth(), bitmap.getHeight(), 0, 0};
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) >= 128) {
                    bounds[0] = Math.min(bounds[0], x);
                    bounds[1] = Math.min(bounds[1], y);
                    // Right and bottom are exclusive. Solid columns 5 to 84 give left 5 and right
                    // 85, a width of 80.
                    bounds[2] = Math.max(bounds[2], x + 1);
                    bounds[3] = Math.max(bounds[3], y + 1);
                }
            }
        }
        return bounds;
    }

    private static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            // Turns an I/O failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due by then, including
        // short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the eraser's undo/redo worker, which posts to the main thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms real sleep, which gives the worker thread time, followed by
        // an idle that runs whatever it posted. The last assert fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** One finger: down at the first point, moves through the rest, up at the last. */
    private static void drag(View view, float[][] points) {
        // All events share one down time and are spaced 10 ms apart, forming one gesture. A single
        // point yields just down and up, a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
        idle();
    }

    private static void clickDialogConfirm() {
        // Confirms the most recently shown dialog through its SweetAlert confirm button, then
        // idles so the click's work runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    static TextView findText(View view, String text) {
        // Depth-first search that compares the text by content, so a Spannable label also matches.
        // Inside a RecyclerView only the rows currently bound are searched.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * MediaStore.Images.Media.getBitmap as a device runs it (decodes the Uri's stream); Robolectric's
     * own stand-in returns a blank 100x100 bitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        /**
         * Replaces getBitmap so a picked Uri yields its real pixels. The resolver opens the
         * stream, which for a file Uri reads the file.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The device's media store as the app uses it: rows inserted with DATA and MIME_TYPE, listed with their folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The inserted rows in order. Each is copied on insert, so later changes by the caller do
         * not reach the stored row.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // The returned Uri ends with the row's 1-based position.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        /**
         * The selection text and sort order are ignored. The selection args are read as a list of
         * MIME types a row must match, and null args return every row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                String type = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
                if (args != null && !java.util.Arrays.asList(args).contains(type)) {
                    continue;
                }
                File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The bucket name is derived from the parent folder of DATA, so a file in "My
                    // Sticker Maker" reports that folder. Other columns come from the stored
                    // values, and a missing one gives null.
                    values[i] = MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i])
                            ? file.getParentFile().getName() : row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
