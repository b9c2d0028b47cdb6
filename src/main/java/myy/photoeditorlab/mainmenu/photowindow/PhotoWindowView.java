/*
 * Draws a bitmap fitted and centered in the view, then overlays smaller copies of it, each shrunk
 * about the center by windowSize and clipped to a shape chosen by style. onDraw records the fitted
 * rectangle in imageRect, and getBitmapResult renders the view into a new bitmap and crops it to
 * that rectangle, so it needs onDraw to have run with an image set. buildClipPath turns the
 * current rectangle into a circle, oval, rounded rectangle, triangle, diamond, square, heart or
 * plain rectangle outline.
 */
package myy.photoeditorlab.mainmenu.photowindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("NewApi")
public class PhotoWindowView extends View {

	private Bitmap image;
	private RectF imageRect;
	/**
	 * Fraction of the previous copy's size each nested copy keeps; at 0.8 a 400-wide image gives
	 * copies 320, 256, 204.8 and so on wide.
	 */
	private float windowSize = 0.8f;
	/**
	 * Selects the clip shape in buildClipPath; 5 is the diamond, and values outside 0 to 7 fall
	 * back to a rectangle.
	 */
	private int style = 5;

	public PhotoWindowView(Context context) {
		super(context);
	}

	public PhotoWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoWindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmap(Bitmap image) {
		this.image = image;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image != null) 
		{
			// Calculate display region
			float aspectRatio=image.getWidth()*1.0f/image.getHeight()*1.0f;
			// Fits by width first; for a 200x100 image in a 400x400 view the height is 200 and the
			// top 100, giving (0,100,400,300).
			float tmpHeight=getWidth()*1.0f/aspectRatio;
			float tmpWidth=getWidth();
			RectF tmp=new RectF();
			tmp.top=(getHeight()-tmpHeight)/2;
			tmp.bottom=(getHeight()-tmpHeight)/2;
			// If the width-fitted height overflows, fit by height and center horizontally; only
			// left and top are read below, while the size comes from tmpWidth and tmpHeight.
			if(tmpHeight>getHeight()*1.0f)
			{
				tmpHeight=getHeight();
				tmpWidth=getHeight()*1.0f*aspectRatio;
				tmp.left=(getWidth()-tmpWidth)/2;
				tmp.right=(getWidth()-tmpWidth)/2;
				tmp.top=0;
				tmp.bottom=0;
			}
			// Draw original image
			RectF rectF = new RectF(tmp.left, tmp.top, tmp.left+tmpWidth, tmp.top+tmpHeight);
			// Kept for getBitmapResult, which crops the snapshot to this area.
			imageRect = new RectF(rectF);
			canvas.drawBitmap(image, null, rectF, null);
			// Create matrix to modify image
			Matrix m = new Matrix();
			m.reset();
			m.postScale(windowSize, windowSize, rectF.centerX(), rectF.centerY());
			m.mapRect(rectF);
			// Create path to clip image
			Path path = new Path();
			int count = 0;
			// At most five nested copies are drawn, stopping early once a copy is 10 pixels wide
			// or less; the rectangle shrinks after each draw.
			while (count < 5 && rectF.width() > 10) {
				// Save and restore keep each clip from accumulating into the following draws and
				// into super.onDraw.
				canvas.save();
				buildClipPath(path, rectF);
				canvas.clipPath(path);
				canvas.drawBitmap(image, null, rectF, null);
				canvas.restore();
				m.reset();
				m.postScale(windowSize, windowSize, rectF.centerX(),
						rectF.centerY());
				m.mapRect(rectF);
				count++;
			}
		}
		super.onDraw(canvas);
	}

	private void buildClipPath(Path path, RectF rectF) {
		path.reset();
		switch (style) {
		case 0:
			buildHeartPath(path, rectF);
			break;
		case 1:
			// Radius is half the shorter side, so the circle fits inside the rectangle.
			path.addCircle(rectF.centerX(), rectF.centerY(),
					(rectF.width() < rectF.height() ? (rectF.width() / 2)
							: (rectF.height() / 2)), Direction.CW);
			break;
		case 2:
			path.addOval(rectF, Direction.CW);
			break;
		case 3:
			path.addRoundRect(rectF, 45, 45, Direction.CW);
			break;
		case 4:
			// Triangle with its apex at the top center and its base along the bottom edge.
			path.moveTo(rectF.centerX(), rectF.top);
			path.lineTo(rectF.right, rectF.bottom);
			path.lineTo(rectF.left, rectF.bottom);
			path.lineTo(rectF.centerX(), rectF.top);
			break;
		case 5:
			path.moveTo(rectF.centerX(), rectF.top);
			path.lineTo(rectF.right, rectF.centerY());
			path.lineTo(rectF.centerX(), rectF.bottom);
			path.lineTo(rectF.left, rectF.centerY());
			path.lineTo(rectF.centerX(), rectF.top);
			break;
		case 6:
			path.addRect(rectF, Direction.CW);
			break;
		case 7:
			// Square whose side equals the shorter side, centered in the rectangle.
			float rectSize=(rectF.width() < rectF.height() ? (rectF.width() / 2)
							: (rectF.height() / 2));
			RectF square=new RectF(rectF.centerX()-rectSize,rectF.centerY()-rectSize,
					rectF.centerX()+rectSize,rectF.centerY()+rectSize);
			path.addRect(square, Direction.CW);
			break;
		default:
			path.addRect(rectF, Direction.CW);
		}
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Stores the style only; the view does not redraw here.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		invalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setWindowSize(float size) {
		windowSize = size;
		invalidate();
	}

	public Bitmap getBitmapResult() {
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // draw() runs onDraw, which also refreshes imageRect for the current size.
        draw(canvas);
        // Casting the float bounds to int truncates them, so the crop can lose a fraction of a
        // pixel at each edge.
        return Bitmap.createBitmap(bmp,(int)imageRect.left,(int)imageRect.top,
        		(int)imageRect.width(),(int)imageRect.height());
	}
	private void buildHeartPath(Path path, RectF rectF) {
					// The heart outline is designed in a 130 by 120 box and stretched to the
					// rectangle by these two factors; it starts at the top notch (65,20), runs
					// around the left lobe to the bottom point (65,120), then up the right lobe
					// and back.
					float widthScale=rectF.width()*1.0f/130*1.0f;
					float heightScale=rectF.height()*1.0f/120*1.0f;
					//130,120
					path.moveTo(rectF.left+65*widthScale, rectF.top+20*heightScale);
					path.cubicTo(rectF.left+65*widthScale, rectF.top+17*heightScale, rectF.left+60*widthScale, rectF.top+5*heightScale, rectF.left+45*widthScale, rectF.top+5*heightScale);
					path.cubicTo(rectF.left+0*widthScale, rectF.top+5*heightScale, rectF.left+0*widthScale, rectF.top+42.5f*heightScale, rectF.left+0*widthScale, rectF.top+42.5f*heightScale);
					path.cubicTo(rectF.left+0*widthScale, rectF.top+80*heightScale, rectF.left+20*widthScale, rectF.top+102*heightScale, rectF.left+65*widthScale, rectF.top+120*heightScale);
					path.cubicTo(rectF.left+110*widthScale, rectF.top+102*heightScale, rectF.left+130*widthScale, rectF.top+80*heightScale, rectF.left+130*widthScale, rectF.top+42.5f*heightScale);
					path.cubicTo(rectF.left+130*widthScale, rectF.top+42.5f*heightScale, rectF.left+130*widthScale, rectF.top+5*heightScale, rectF.left+90*widthScale, rectF.top+5*heightScale);
					path.cubicTo(rectF.left+75*widthScale, rectF.top+5*heightScale, rectF.left+65*widthScale, rectF.top+17*heightScale, rectF.left+65*widthScale, rectF.top+20*heightScale);
					path.close();
	}

}
