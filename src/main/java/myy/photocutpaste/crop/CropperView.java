/*
 * Free-hand lasso cropper: it draws a bitmap under a pan, zoom and rotation transform and, in cut
 * mode, collects a finger trace as a screen-space Path. Lifting the finger closes the path back to
 * its start and asks for confirmation. Confirming maps the path back into untransformed view
 * space, clips the bitmap with it, trims the result and stores it in BitmapHolder, then starts
 * EraseActivity_AutoCutPaste with request 789 from the host activity. In zoom mode, touches feed
 * ScaleDetector and RotationDetector and drag the offsets instead. setup must run after layout and
 * before any draw, since it sizes the rects from getWidth and getHeight and onDraw needs them.
 */
package myy.photocutpaste.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cynozo.srickers.wastickerapps.BitmapHolder;
import com.cynozo.srickers.wastickerapps.BitmapTrimmer;
import com.cynozo.srickers.wastickerapps.BitmapUtil;
import com.cynozo.srickers.wastickerapps.Magnifier;
import com.cynozo.srickers.wastickerapps.RectUtils;
import com.cynozo.srickers.wastickerapps.RotationDetector;
import com.cynozo.srickers.wastickerapps.ScaleDetector;

import cn.pedant.SweetAlert.SweetAlertDialog;

import myy.photocutpaste.erase.EraseActivity_AutoCutPaste;

@SuppressLint("NewApi")
public class CropperView extends View implements ScaleDetector.ScaleListener,
		RotationDetector.RotationListener {
	private Bitmap bitmap;
	private int lastX;
	private int lastY;
	private boolean dragging = false;
	/**
	 * Pan offsets in screen pixels, changed only by drags in zoom mode.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * sourceRect is the region of the bitmap that is drawn, and displayRect is where it lands in
	 * view coordinates before the pan, zoom and rotation transform.
	 */
	private Rect sourceRect;
	private Rect displayRect;

	private boolean cropEnabled = true;
	private Path path;
	private Paint paint;
	private ScaleDetector scaleHelper;
	private Magnifier magnifier;
	
	private RotationDetector rotationHelper;

	private View buttonsLayout;
	private ImageView modeView;
	private boolean zoomMode = false;

	
	private float rotation;
	/**
	 * Reused by isPointInCrop so that hit tests allocate no new matrix.
	 */
	private Matrix matrix = new Matrix();
	private float scale = 1.0f;
	/**
	 * Start point of the current trace, used to close the path on lift.
	 */
	private float startX, startY;

	public boolean isZoomMode() {
		return zoomMode;
	}

	public void setZoomMode(boolean zoomMode) {
		this.zoomMode = zoomMode;
	}

	public CropperView(Context paramContext) {
		super(paramContext);
	}

	public CropperView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public CropperView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	protected void onDraw(Canvas canvas) {
		 // The transform is applied as translate, then scale about the view centre, then rotate
		 // about the centre; isPointInCrop and getCalculatedPath undo it.
		 canvas.save();
         canvas.translate(offsetX, offsetY);

         canvas.scale(this.scale, this.scale, getWidth() / 2, getHeight() / 2);

         canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        
		canvas.drawBitmap(bitmap, this.sourceRect, displayRect, null);

		canvas.restore();
		// The path is drawn after restore, because it is already in screen coordinates.
		if (this.path != null) {
			canvas.drawPath(this.path, this.paint);
			this.magnifier.drawMagnifier(canvas, bitmap, this.scale, 3.0f, this.offsetX,
					this.offsetY, this.rotation, this.path, this.displayRect);
		}

		super.onDraw(canvas);
	}

	public void setup(Bitmap paramBitmap, View layout_apply_cancel,
			ImageView imageview_mode) {
		this.modeView = imageview_mode;
		this.modeView.setVisibility(View.VISIBLE);

		this.buttonsLayout = layout_apply_cancel;
		this.buttonsLayout.setVisibility(View.GONE);

		this.magnifier = new Magnifier();
		this.paint = new Paint();
		this.paint.setColor(Color.parseColor("#fd6481"));

		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(4.0f);
		this.paint
				.setPathEffect(new DashPathEffect(new float[] { 10.0f, 15.0f }, 0.0f));
		this.magnifier.setPaint(this.paint);

		// A previous bitmap is recycled only when a different one arrives, so calling setup again
		// with the same bitmap (as Cancel does) keeps it usable.
		if (bitmap != null && bitmap != paramBitmap) {
			bitmap.recycle();
		}

		this.bitmap = paramBitmap;
		sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.displayRect.set((getWidth() - this.displayRect.width()) / 2,
				(getHeight() - this.displayRect.height()) / 2,
				(getWidth() + this.displayRect.width()) / 2,
				(getHeight() + this.displayRect.height()) / 2);
		// The final display rect is RectUtils.fitRect of the bitmap bounds over the view size, so
		// a zero-sized view gives a useless rect.
		this.displayRect = RectUtils.fitRect(this.sourceRect, getWidth(),
				getHeight(), false, true);
		// Clearing the path and re-enabling crop makes setup a full reset, and new detectors start
		// from their own initial scale and angle.
		this.path = null;
		this.cropEnabled = true;
		this.scaleHelper = new ScaleDetector(this);
		this.rotationHelper = new RotationDetector(this);
		invalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		try {
			// Cut handling runs only outside zoom mode; the magnifier sees every event of a cut
			// gesture.
			if (this.isZoomMode() || !this.cropEnabled)
				;

			else {

				this.magnifier.onTouchEvent(paramMotionEvent);
				switch (paramMotionEvent.getAction()) {
				default:
					break;
				case MotionEvent.ACTION_DOWN:
					// a path still waiting for confirmation is kept
					if (this.path == null) {
						this.path = null;
						if ((isPointInCrop((int) paramMotionEvent.getX(),
								(int) paramMotionEvent.getY()))) {
							this.path = new Path();
							this.path.moveTo(paramMotionEvent.getX(),
									paramMotionEvent.getY());
							startX = paramMotionEvent.getX();
							startY = paramMotionEvent.getY();

						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Move points that map outside the image are dropped, so the trace runs
					// straight across to the next point inside.
					if ((isPointInCrop((int) paramMotionEvent.getX(),
							(int) paramMotionEvent.getY()))) {
						if (this.path != null) {
							this.path
									.lineTo(paramMotionEvent.getX(),
											paramMotionEvent.getY());
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (isPointInCrop((int) paramMotionEvent.getX(),
							(int) paramMotionEvent.getY()) && this.path != null) {

						this.path.lineTo(startX, startY);
						showConfirmDialog(getContext());

					} else if (this.path != null) {
						this.path.lineTo(paramMotionEvent.getX(),
								paramMotionEvent.getY());
						path.lineTo(startX, startY);
						showConfirmDialog(getContext());

					}
					break;

				}
			}
			// In zoom mode the detectors see every event first; the drag then shifts the offsets
			// by the finger delta since the last event.
			if (isZoomMode()) {
				scaleHelper.onTouchEvent(paramMotionEvent);
				this.rotationHelper.onTouchEvent(paramMotionEvent);
				// getAction is compared without masking, so pointer-down and pointer-up events of
				// a second finger fall through these cases.
				switch (paramMotionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) paramMotionEvent.getX();
					lastY = (int) paramMotionEvent.getY();
					dragging = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging == true) {
						offsetX += (paramMotionEvent.getX() - lastX);
						offsetY += (paramMotionEvent.getY() - lastY);
					}
					lastX = (int) paramMotionEvent.getX();
					lastY = (int) paramMotionEvent.getY();
					break;
				case MotionEvent.ACTION_UP:
					lastX = 0;
					lastY = 0;
					break;
				}
			}

			invalidate();
			return true;
		} catch (Exception e) {
			// Errors are swallowed and the event is still consumed, so the view keeps receiving
			// the rest of the gesture.
			return true;
		}
	}

	/*
	 * Check if the coordinate is within the croppable bitmap
	 */
	private boolean isPointInCrop(int paramInt1, int paramInt2) {

		// Inverse of the onDraw transform: with no offset or rotation, scale 2 and a 400x400 view,
		// touch (300,200) maps to (250,200) and is then tested against displayRect.
		matrix.reset();
		matrix.postTranslate(-offsetX, -offsetY);
		matrix.postScale(1.0f / scale, 1.0f / scale, getWidth() / 2,
				getHeight() / 2);
		// Rotating by 360 minus the angle equals rotating by minus the angle.
		matrix.postRotate(360.0f - rotation, getWidth() / 2, getHeight() / 2);

		float[] arrayOfFloat = new float[2];
		arrayOfFloat[0] = paramInt1;
		arrayOfFloat[1] = paramInt2;
		matrix.mapPoints(arrayOfFloat);

		return this.displayRect.contains((int) arrayOfFloat[0],
				(int) arrayOfFloat[1]);

	}

	public void showConfirmDialog(Context context) {

		// The cancel button is hidden; while the dialog is open the pending path blocks new
		// traces.
		new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText("Do you want to crop?").setContentText("This Cut is Okk??").setCancelText("No").setConfirmText("Yes")
				.showCancelButton(false)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog paramSweetAlertDialog) {
						path = null;
						paramSweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog paramSweetAlertDialog) {
						// Confirm runs the whole crop and hand-off to the eraser, then redraws.
						applyCrop();

						invalidate();
						paramSweetAlertDialog.dismiss();

					}
				}).show();
	}

	/*
	 * 
	 * This method converts the drawn path into a path which has co-ordinates
	 * against full-scale bitmap
	 */
	private Path getCalculatedPath() {

		// Uses the same inverse mapping as isPointInCrop, and the transform is applied to
		// this.path in place, so afterwards the path is in untransformed view space and no longer
		// matches the screen.
		Matrix localMatrix = new Matrix();
		localMatrix.postTranslate(-offsetX, -offsetY);
		localMatrix.postScale(1.0f / scale, 1.0f / scale, getWidth() / 2,
				getHeight() / 2);
		localMatrix.postRotate(360.0f - rotation, getWidth() / 2,
				getHeight() / 2);
		path.transform(localMatrix);
		return this.path;
	}

	/*
	 * Apply crop using clip path
	 */
	private void applyCrop() {
		this.path = getCalculatedPath();
		// The canvas is view-sized and the bitmap is drawn at displayRect without the user
		// transform, so everything outside the mapped path stays transparent.
		Bitmap localBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		localCanvas.clipPath(this.path);
		localCanvas.drawBitmap(this.bitmap, this.sourceRect, this.displayRect,
				null);
		this.bitmap = createOutlinedMask(localBitmap, bitmap, sourceRect,
				this.displayRect);
		// The result is view-sized, so both rects become the full view, e.g. (0,0,1080,1500) for a
		// 1080x1500 view.
		this.sourceRect = new Rect(0, 0, this.bitmap.getWidth(),
				this.bitmap.getHeight());
		this.displayRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.displayRect.set((getWidth() - this.displayRect.width()) / 2,
				(getHeight() - this.displayRect.height()) / 2,
				(getWidth() + this.displayRect.width()) / 2,
				(getHeight() + this.displayRect.height()) / 2);
		this.path = null;
		// Resets the detectors so the next gesture starts from scale 1 and angle 0.
		this.scaleHelper.setScaleFactor(1);
		this.rotationHelper.setAccumulatedAngle(0);

		// Trims the transparent border from a copy and stores it as both cutBitmap and
		// eraserBitmap; the context must be an Activity for the cast that launches the eraser.
		BitmapHolder.cutBitmap = BitmapTrimmer.trimTransparent(BitmapUtil.copy(getBitmap()));

		Intent e = new Intent(getContext(), EraseActivity_AutoCutPaste.class);
		BitmapHolder.eraserBitmap = BitmapHolder.cutBitmap;
		((Activity) getContext()).startActivityForResult(e, 789);

	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	private static Bitmap createOutlinedMask(Bitmap bNew, Bitmap bOld,
			Rect sOldsource, Rect sOlddest) {
		// Create a bitmap the same size as the clipped bitmap
		Bitmap outlinedMask = Bitmap.createBitmap(bNew.getWidth(),
				bNew.getHeight(), Bitmap.Config.ARGB_8888);

		// Clear everything to begin with
		Canvas canvas = new Canvas(outlinedMask);
		// Starts from fully transparent pixels so that only the mask drawn below gives alpha.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Paint alphaPainter = new Paint();
		alphaPainter.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

		int[] offset = new int[2];
		// The blur makes extractAlpha return a mask larger than the clipped shape; offset receives
		// where it must be drawn, so the mask is a soft edge just beyond the path.
		Bitmap outlineMask = bNew.extractAlpha(alphaPainter, offset);

		// Draw the expanded intermediate mask to a color
		Paint finalPaint = new Paint();
		finalPaint.setAntiAlias(true);
		int color = Color.argb(255, 255, 0, 255);

		finalPaint.setColor(color);

		canvas.save();
		// The clip is never restored, so every later draw in this method is limited to the old
		// display rect.
		canvas.clipRect(sOlddest);
		canvas.drawBitmap(outlineMask, offset[0], offset[1], finalPaint);

		float f1 = ((float) (outlineMask.getWidth() + 12 + 12)) / ((float) outlineMask
				.getHeight());
		float f2 = ((float) (outlineMask.getWidth() + 12 + 12)) / ((float) outlineMask
				.getWidth());
		int k = 1;
		if (f2 < f1)
			k = -1;
		else if (f2 == f1)
			k = 0;

		if (outlineMask != null && !outlineMask.isRecycled()) {
			outlineMask.recycle();
			System.gc();
		}

		Paint outlinePaint = new Paint();
		outlinePaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		Paint editorPaint = new Paint();
		editorPaint.setStyle(Paint.Style.FILL);
		int fillColor = Color.argb(255, 255, 0, 255);
		int fillAlpha = 255;

		editorPaint.setColor(fillColor);
		editorPaint.setAlpha(fillAlpha);

		// SRC_ATOP keeps the mask's alpha and takes the colour from the original bitmap, so the
		// output is the original image inside the blurred cut shape.
		canvas.drawBitmap(bOld, sOldsource, sOlddest, outlinePaint);

		return outlinedMask;
	}

	@Override
	public void onScale(ScaleDetector detector) {
		// The detector gives an absolute factor, not a step, and clearing dragging stops the pan
		// from jumping while pinching.
		scale = detector.getScaleFactor();
		dragging = false;
	}

	@Override
	public void onRotate(RotationDetector detector) {
		// Rotation is read from rotationHelper, which is the detector calling back.
		this.rotation = this.rotationHelper.getRotation();
		dragging = false;
	}

}
