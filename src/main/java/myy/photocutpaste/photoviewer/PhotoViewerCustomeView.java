/*
 * Displays one image decoded from a file path, fitted and centered in the view, and lets touch
 * gestures pan, scale and rotate it. Decoding needs both a path and a view size, so setImagePath
 * and onSizeChanged both route through loadImage, which keeps the first decoded bitmap.
 * onTouchEvent feeds each event to the drag handler and then to the scale and rotation detectors,
 * whose callbacks overwrite scale and rotation and stop dragging. onDraw applies offset, scale and
 * rotation around the canvas center before drawing the bitmap into the fitted rectangle.
 */
package myy.photocutpaste.photoviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynozo.srickers.wastickerapps.RotationDetector;
import com.cynozo.srickers.wastickerapps.RotationDetector.RotationListener;
import com.cynozo.srickers.wastickerapps.ScaleDetector;
import com.cynozo.srickers.wastickerapps.ScaleDetector.ScaleListener;

@SuppressLint("NewApi")
public class PhotoViewerCustomeView extends View implements
		RotationListener,ScaleListener {

	private Bitmap bitmap;
	private String imagePath;
	private Rect srcRect;// src
	private Rect dstRect;// dest
	private RotationDetector rotationDetector;
	private ScaleDetector scaleDetector;
	private int lastX;
	private int lastY;
	/**
	 * True from ACTION_DOWN until a scale or rotation callback fires; move events pan the image
	 * only while it is true.
	 */
	private boolean dragging = false;
	private float rotation = 0;
	private float scale = 1;
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Last size seen by onSizeChanged; zero until the first layout, which keeps setImagePath from
	 * decoding early.
	 */
	int viewWidth;
	int viewHeight;

	public PhotoViewerCustomeView(Context context) {
		super(context);
		// Each constructor registers this view as listener of both detectors, so their callbacks
		// land in onScale and onRotate.
		if (rotationDetector == null)
			rotationDetector = new RotationDetector(this);
		if (scaleDetector == null)
			scaleDetector = new ScaleDetector(this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public PhotoViewerCustomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (rotationDetector == null)
			rotationDetector = new RotationDetector(this);
		if (scaleDetector == null)
			scaleDetector = new ScaleDetector(this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public PhotoViewerCustomeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (rotationDetector == null)
			rotationDetector = new RotationDetector(this);
		if (scaleDetector == null)
			scaleDetector = new ScaleDetector(this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		// Clearing the bitmap lets loadImage decode the new path instead of returning early on the
		// old one; before the first layout, decoding is left to onSizeChanged.
		this.bitmap = null;
		if ((viewWidth > 0) & (viewHeight > 0))
			loadImage(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (bitmap != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.save();
			// Canvas transforms apply to the bitmap in reverse order: it is rotated about the
			// canvas center, then scaled about it, then shifted by the drag offset.
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Dragging is handled before the detectors run, so a move that triggers a scale or
		// rotation callback still pans once before dragging is cleared.
		handleTouch(event);
		scaleDetector.onTouchEvent(event);
		rotationDetector.onTouchEvent(event);
		invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		loadImage(w, h);
		invalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void loadImage(int widthSize, int heightSize) {
		if ((imagePath == null) || (bitmap != null))// already set bitmap
			return;
		bitmap = BitmapFactory.decodeFile(imagePath);// create a bitmap object
		if (bitmap == null)// missing or undecodable file
			return;
		srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		dstRect = fitRect(srcRect, widthSize, heightSize, ScaleMode.FIT);
		// Centers the fitted rectangle; a 400x200 image in a 300x300 view gets 300x150 from
		// fitRect, placed at (0,75).
		dstRect.offsetTo((widthSize - dstRect.width()) / 2,
				(heightSize - dstRect.height()) / 2);
		invalidate();
	}

	public enum ScaleMode {CROP, FIT}

	public static Rect fitRect(final Rect src, int width, int height, ScaleMode scaleMode) {
		return fitRect(src.width(), src.height(), width, height, scaleMode);
	}

	/**
	 * FIT keeps the source aspect ratio and fills whichever container side limits it; any other
	 * mode returns the whole container. The computed side is truncated to int.
	 */
	public static Rect fitRect(int width, int height, int containerWidth, int containerHeight, ScaleMode scaleMode) {
		if (scaleMode != ScaleMode.FIT)
			return new Rect(0, 0, containerWidth, containerHeight);
		float ratio = 1.0f * width / height;
		float ratioContainer = 1.0f * containerWidth / containerHeight;
		if (ratio > ratioContainer)
			return new Rect(0, 0, containerWidth, (int) (containerWidth / ratio));
		else
			return new Rect(0, 0, (int) (containerHeight * ratio), containerHeight);
	}

	@Override
	public void onScale(ScaleDetector scaleDetector) {
		// The detector's factor replaces the scale rather than multiplying it, and clearing
		// dragging stops panning until the next ACTION_DOWN.
		scale = scaleDetector.getScaleFactor();
		dragging = false;
	}

	private void handleTouch(MotionEvent m) {
		switch (m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) m.getX();
			lastY = (int) m.getY();
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// Offsets grow by the integer-truncated movement since the last recorded position.
				offsetX += (int) (m.getX() - lastX);
				offsetY += (int) (m.getY() - lastY);
				lastX = (int) m.getX();
				lastY = (int) m.getY();
			}
			break;
		// getAction() keeps the pointer index in its upper bits, so this case matches only when
		// the pointer at index 0 lifts.
		case MotionEvent.ACTION_POINTER_UP:
			lastX = (int) m.getX();
			lastY = (int) m.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastX = (int) m.getX();
			lastY = (int) m.getY();
			break;
		}
	}

	@Override
	public void onRotate(RotationDetector rotationDetector) {
		rotation = rotationDetector.getRotation();
		dragging = false;
	}

	/**
	 * Returns the decoded bitmap without pan, scale or rotation; null before loading or if
	 * decoding failed.
	 */
	public Bitmap getBitmapImage() {
		return bitmap;
	}
}
