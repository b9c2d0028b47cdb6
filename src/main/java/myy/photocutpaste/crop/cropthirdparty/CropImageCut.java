/*
 * Crops the centre of a shared bitmap to a requested aspect ratio and shape, shows the result, and
 * on Apply saves it and returns its path. The caller puts the source image in BitmapHolder.bitmap
 * and passes the aspect ratio and a shape flag as intent extras. onCreate picks the shape, crops
 * with cropToShape and displays the result. cropToShape draws the shape from shapePath as a mask,
 * then draws the source through that mask. The crop is done once, so the preview, the shared
 * cutBitmap and the saved file are the same bitmap.
 */
package myy.photocutpaste.crop.cropthirdparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cynozo.goodnight.R;
import com.cynozo.srickers.wastickerapps.BitmapHolder;
import com.cynozo.srickers.wastickerapps.BitmapSaver;

/**
 * Cuts the centre of BitmapHolder.bitmap at the aspect aspectX:aspectY given in the intent, in the
 * shape named by the extra key (circleCrop, heartCrop, rectCrop, squareCrop, starCrop,
 * triangleCrop), and shows it. Apply puts the cut in BitmapHolder.cutBitmap, saves it as a PNG
 * sticker in the sticker folder and returns RESULT_OK with its "path"; Cancel returns
 * RESULT_CANCELED.
 */
public class CropImageCut extends Activity {
    private static final String[] SHAPES = {"circleCrop", "heartCrop", "rectCrop", "squareCrop", "starCrop", "triangleCrop"};

    private Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image_cut);

        Intent intent = getIntent();
        String shape = "rectCrop";
        // Only the presence of the extra matters, not its value. If several are present, the one
        // latest in SHAPES wins, and with none the shape is rectCrop.
        for (String key : SHAPES) {
            if (intent.hasExtra(key)) {
                shape = key;
            }
        }
        // BitmapHolder.bitmap must already hold the image when this activity starts. Missing
        // aspect extras default to 1:1.
        croppedBitmap = cropToShape(BitmapHolder.bitmap, shape,
                intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));
        ((ImageView) findViewById(R.id.cropimage_preview)).setImageBitmap(croppedBitmap);
    }

    public void onClickApply(View view) {
        BitmapHolder.cutBitmap = croppedBitmap;
        // The file name is "crop" plus the current time in milliseconds, so repeated applies get
        // distinct names.
        String path = BitmapSaver.saveBitmap(croppedBitmap, croppedBitmap.getWidth(), croppedBitmap.getHeight(),
                "crop" + System.currentTimeMillis(), this);
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }

    public void onClickCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** The largest centred aspectX:aspectY part of the source, transparent outside the shape. */
    public static Bitmap cropToShape(Bitmap source, String shape, int aspectX, int aspectY) {
        int width = source.getWidth();
        // Width is tried first and height is derived from it with integer division; aspectX and
        // aspectY must be nonzero. Example: a 400x300 source at 1:1 gives height 400, which is too
        // tall, so height becomes 300 and width 300, with left 50 and top 0. At 16:9 the same
        // source gives 400x225, left 0 and top 37.
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF bounds = new RectF(0, 0, width, height);
        // The shape is first drawn opaque, using the paint's default colour, as a mask on the
        // empty, transparent bitmap.
        canvas.drawPath(shapePath(shape, bounds), paint);
        // SRC_IN keeps source pixels only where the mask has alpha, so the area outside the shape
        // stays transparent and antialiased edges blend partly.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rectangle and bounds have the same size, so the pixels are copied 1:1 without
        // scaling.
        canvas.drawBitmap(source, new Rect(left, top, left + width, top + height), bounds, paint);
        return result;
    }

    private static Path shapePath(String shape, RectF r) {
        Path path = new Path();
        float w = r.width();
        float h = r.height();
        // rectCrop and squareCrop both fall to the default rectangle; a square comes only from a
        // 1:1 aspect ratio.
        switch (shape) {
            case "circleCrop":
                path.addOval(r, Path.Direction.CW);
                break;
            case "heartCrop":
                // The heart starts at the notch between the lobes, a quarter of the way down. It
                // curves around the left lobe to the bottom point, then up the right lobe and back
                // to the notch.
                path.moveTo(w / 2, h * 0.25f);
                path.cubicTo(w * 0.4f, 0, 0, 0, 0, h * 0.35f);
                path.cubicTo(0, h * 0.65f, w * 0.3f, h * 0.8f, w / 2, h);
                path.cubicTo(w * 0.7f, h * 0.8f, w, h * 0.65f, w, h * 0.35f);
                path.cubicTo(w, 0, w * 0.6f, 0, w / 2, h * 0.25f);
                path.close();
                break;
            case "starCrop":
                // Ten points alternate between an outer radius of half the size and an inner
                // radius of 0.2, 36° apart, starting straight up at -90°. That gives a
                // five-pointed star stretched to the bitmap's width and height.
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI * i / 5 - Math.PI / 2;
                    float radius = i % 2 == 0 ? 0.5f : 0.2f;
                    float x = (float) (w / 2 + Math.cos(angle) * w * radius);
                    float y = (float) (h / 2 + Math.sin(angle) * h * radius);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
            case "triangleCrop":
                path.moveTo(w / 2, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                path.close();
                break;
            default:
                path.addRect(r, Path.Direction.CW);
        }
        return path;
    }
}
