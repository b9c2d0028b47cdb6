/*
 * Hosts CropperView for free-hand cutting. Setup waits for the first global layout because
 * CropperView.setup needs the measured view size. A guide image shows only while AdCounter's
 * cut-guide count is 0, and showing it sets the count to 1. Mode, cancel and apply are click
 * handlers: Cancel resets the view from BitmapHolder.bitmap, and Apply copies the current bitmap
 * into BitmapHolder and opens the eraser. An eraser result of 889 is passed up as 888.
 */
package myy.photocutpaste.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynozo.goodnight.R;
import com.cynozo.srickers.wastickerapps.AdCounter;
import com.cynozo.srickers.wastickerapps.BitmapHolder;
import com.cynozo.srickers.wastickerapps.BitmapUtil;

import myy.photocutpaste.erase.EraseActivity_AutoCutPaste;

public class FreeHandCropperScreen extends Activity {

	private CropperView cropper;

	private ImageView modeIcon;

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_free_hand_cropper_screen);

		Toast.makeText(
				context, "Cut Mode On",
				Toast.LENGTH_SHORT).show();

		cropper = (CropperView) findViewById(R.id.cropperview);
		modeIcon = (ImageView) findViewById(R.id.imageview_mode);
		final ImageView guide = (ImageView) findViewById(R.id.showGuid);

		// Shown on the first run only, because the count is written as 1 right away.
		if (AdCounter.getCutGuideCount(context) == 0) {
			guide.setVisibility(View.VISIBLE);
			AdCounter.setCutGuideCount(context, 1);
		}else {
			guide.setVisibility(View.GONE);
		}
		guide.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				guide.setVisibility(View.GONE);
				// Returning false hides the guide without consuming the touch.
				return false;
			}
		});

		cropper.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener is removed on its first call, so setup runs once per
						// creation rather than on every layout pass.
						cropper.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						cropper.setup(BitmapHolder.bitmap,
								findViewById(R.id.layout_apply_cancel),
								modeIcon);
					}
				});

	}

	public void onClickMode(View v) {
		// The icon shows the mode that is now active, and the view switches between cut and zoom
		// handling on the next touch.
		if (cropper.isZoomMode()) {
			Toast.makeText(context,
					"Cut Mode On", Toast.LENGTH_SHORT).show();
			modeIcon.setImageResource(R.drawable.llcutte);
			cropper.setZoomMode(false);

		} else {

			Toast.makeText(context,
					"Zoom Mode On", Toast.LENGTH_SHORT).show();

			modeIcon.setImageResource(R.drawable.llzoom);
			cropper.setZoomMode(true);

		}
	}

	public void onClickCancel(View paramView) {

		// Passing the same BitmapHolder.bitmap resets the path and view state; if the view had
		// cropped, its cropped bitmap is recycled.
		cropper.setup(BitmapHolder.bitmap,
				findViewById(R.id.layout_apply_cancel), modeIcon);
	}

	public void onClickApply(View paramView) {

		BitmapHolder.cutBitmap = BitmapUtil.copy(cropper.getBitmap());

		startErase(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 789 arrives both from startErase and from CropperView.applyCrop, which launches
		// from this activity; only eraser result 889 closes this screen with 888.
		if (resultCode == 889 && requestCode == 789) {
			setResult(888, new Intent());
			finish();
		}

	}

	public void startErase(Context paramContext) {
		Intent e = new Intent(FreeHandCropperScreen.this, EraseActivity_AutoCutPaste.class);
		// The eraser reads its input from BitmapHolder.eraserBitmap, so it has to be set before
		// the launch.
		BitmapHolder.eraserBitmap = BitmapHolder.cutBitmap;

		startActivityForResult(e, 789);
	}

}
