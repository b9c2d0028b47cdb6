/*
 * Erases over the shared eraser bitmap by touch, using one CLEAR-mode paint on a software layer so
 * that strokes become transparent pixels. A touch down starts a Path and hides the optional top
 * bar, moves extend it, and an up stores it with the current width as a Stroke, empties the redo
 * list and shows the bar again. While a path is live, each draw also passes the bitmap, all
 * strokes and the live path to a Magnifier. getBitmap renders the whole view, with its erased
 * areas, into a new bitmap.
 */
package myy.photocutpaste.erase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.cynozo.goodnight.R;
import com.cynozo.srickers.wastickerapps.AnimationHelper;
import com.cynozo.srickers.wastickerapps.Magnifier;
import com.cynozo.srickers.wastickerapps.BitmapHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws BitmapHolder.eraserBitmap centred in the view and erases over it with CLEAR-mode strokes.
 * Finished strokes are replayed on every draw.
 */
@SuppressLint("NewApi")
public class PhotoEraserView extends View
{
  /**
   * One shared paint whose width is changed for each stroke during a draw, so after onDraw it
   * holds the last width used.
   */
  private Paint paint;
  /**
   * Emptied whenever a stroke is finished; nothing in this class adds to it.
   */
  private List<Stroke> redoStrokes;
  private List<Stroke> strokes;
  /**
   * Optional; showTopBar and hideTopBar do nothing while it is null.
   */
  private View topBarView;
  /**
   * Starts at 10. It is the width for the live path and is copied into each finished Stroke.
   */
  private int strokeWidth;
  /**
   * Non-null only between a down and the matching up or cancel; onDraw uses it to decide whether
   * to draw the magnifier.
   */
  Path currentPath;
/**
 * Computed in onDraw before the rescale, so it reflects the bitmap size from before that draw's
 * scaleToFit call.
 */
Rect bounds;
  private Magnifier magnifier;

  public PhotoEraserView(Context paramContext)
  {
    super(paramContext);
    this.strokeWidth = 10;
    this.currentPath = null;
    this.bounds = new Rect();
    initPaint();
  }

  public PhotoEraserView(Context paramContext, AttributeSet  paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.strokeWidth = 10;
    this.currentPath = null;
    this.bounds = new Rect();
    initPaint();
  }

  public PhotoEraserView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.strokeWidth = 10;
    this.currentPath = null;
    this.bounds = new Rect();
    initPaint();
  }

  /**
   * The paint and both stroke lists are created only once. magnifier is replaced on every
   * call.
   */
  private void initPaint()
  {
    // The null check keeps a repeat call from losing the existing stroke and redo lists.
    if (this.paint == null)
    {
      this.paint = new Paint();
      this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(this.strokeWidth);
      this.paint.setStrokeCap(Paint.Cap.ROUND);
      this.paint.setStrokeJoin(Paint.Join.ROUND);
      this.strokes = new ArrayList<>();
      this.redoStrokes = new ArrayList<>();
    }
    
    this.magnifier = new Magnifier();
    // Hands the magnifier the same CLEAR paint, and setStrokeWidth later updates its width through
    // getPaint.
    this.magnifier.setPaint(this.paint);
    // software layer so the CLEAR xfermode erases pixels
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }
  

  protected void onDraw(Canvas c)
  {
	// With no bitmap in the holder, only the erase strokes are drawn.
	if(BitmapHolder.eraserBitmap != null) {
      this.bounds.set((getWidth() - BitmapHolder.eraserBitmap.getWidth()) / 2, (getHeight() - BitmapHolder.eraserBitmap.getHeight()) / 2, (getWidth() + BitmapHolder.eraserBitmap.getWidth()) / 2, (getHeight() + BitmapHolder.eraserBitmap.getHeight()) / 2);
      // This overwrites the shared holder, so anything reading BitmapHolder.eraserBitmap later gets
      // the fitted copy.
      BitmapHolder.eraserBitmap = scaleToFit(BitmapHolder.eraserBitmap, getWidth(), getHeight());
      c.drawBitmap(BitmapHolder.eraserBitmap, (getWidth() - BitmapHolder.eraserBitmap.getWidth()) / 2, (getHeight() - BitmapHolder.eraserBitmap.getHeight()) / 2, null);
    }
    for  (Stroke localStroke : this.strokes)
      {
        // Each finished stroke is drawn at its own recorded width, so width changes affect only
        // new strokes.
        this.paint.setStrokeWidth(localStroke.getStrokeWidth());
        c.drawPath(localStroke.getPath(), this.paint);
      }
      if (this.currentPath != null)
      {
        this.paint.setStrokeWidth(this.strokeWidth);
        c.drawPath(this.currentPath, this.paint);
        // Runs only while a stroke is in progress, passing the fitted bitmap, the finished
        // strokes, the live path, bounds and the current width.
        this.magnifier.drawMagnifierWithStrokes(c,BitmapHolder.eraserBitmap, 1.0F, 3.0F, 0.0F, 0.0F, 0.0F, this.strokes, this.currentPath, this.bounds, this.strokeWidth);
      }
    	
    super.onDraw(c);
  }

  /**
   * A cancel drops the stroke in progress. Multi-touch pointer actions match none of the cases. A
   * move with no prior down is ignored. Returning true keeps the rest of the gesture coming to this
   * view.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // The magnifier sees every event first, including the pointer actions the switch ignores.
    this.magnifier.onTouchEvent(paramMotionEvent);
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_UP:
      if (this.currentPath != null)
	      {
	        PhotoEraserView.Stroke localStroke = new Stroke();
	        localStroke.setPath(this.currentPath);
	        localStroke.setStrokeWidth(this.strokeWidth);
	        // The Stroke keeps this Path object itself, so currentPath is cleared next to stop it
	        // from being extended.
	        this.strokes.add(localStroke);
	        if (this.redoStrokes != null)
	          this.redoStrokes.clear();
	        this.currentPath = null;
	      }
      showTopBar();
      break;
    case MotionEvent.ACTION_DOWN:
      // A second down without an up replaces the unfinished path, and that path is dropped.
      this.currentPath = new Path();
      this.currentPath.moveTo(paramMotionEvent.getX(), paramMotionEvent.getY());
      hideTopBar();
      break;
    case MotionEvent.ACTION_MOVE:
      if (this.currentPath != null)
        this.currentPath.lineTo(paramMotionEvent.getX(), paramMotionEvent.getY());
      break;
    case MotionEvent.ACTION_CANCEL:
      this.currentPath = null;
      showTopBar();
      break;
    }
    // Redraws after every event so that the live path and the magnifier follow the finger.
    invalidate();
    return true;
  }

  /**
   * Sets the bar visible when the animation starts, so the slide-down can be seen.
   */
  private void showTopBar() {
    if (this.topBarView != null)
      AnimationHelper.playAnimation(getContext(), this.topBarView, R.anim.view_translate_down, new Animation.AnimationListener()
      {
        public void onAnimationEnd(Animation paramAnimation)
        {
        }

        public void onAnimationRepeat(Animation paramAnimation)
        {
        }

        public void onAnimationStart(Animation paramAnimation)
        {
          PhotoEraserView.this.topBarView.setVisibility(View.VISIBLE);
        }
      });
  }

  /**
   * Sets the bar to GONE only at the end, so the slide-up plays while it is still visible.
   */
  private void hideTopBar()
  {
    if (this.topBarView != null)
      AnimationHelper.playAnimation(getContext(), this.topBarView, R.anim.view_translate_up, new Animation.AnimationListener()
      {
        public void onAnimationEnd(Animation paramAnimation)
        {
          PhotoEraserView.this.topBarView.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation paramAnimation)
        {
        }

        public void onAnimationStart(Animation paramAnimation)
        {
        }
      });
  }

  /**
   * Changes the width for the live path and for later strokes; strokes already stored keep theirs.
   */
  public void setStrokeWidth(int pw)
  {
    this.strokeWidth = pw;
    this.paint.setStrokeWidth(this.strokeWidth);
    this.magnifier.getPaint().setStrokeWidth(this.strokeWidth);
   
  }

  public Bitmap getBitmap()
  {
    // Takes the view's current size, and a zero width or height before layout makes createBitmap
    // throw. draw runs onDraw, so erased areas come out transparent.
    Bitmap localBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    draw(localCanvas);
    return localBitmap;
  }

  public void setTopBarView(View paramView)
  {
    this.topBarView = paramView;
  }

  /**
   * Scales to the largest size within the bounds that keeps the aspect ratio, and may enlarge. For
   * example, 400x200 into 600x600 has ratio 2; 1 is not greater than 2, so the height becomes 300
   * and the result is 600x300.
   */
  private static Bitmap scaleToFit(Bitmap paramBitmap, int maxWidth, int maxHeight)
  {
    Bitmap localBitmap;
    if ((maxHeight > 0) && (maxWidth > 0))
    {
      float ratio = (float) paramBitmap.getWidth() / paramBitmap.getHeight();
      int width = maxWidth;
      int height = maxHeight;
      if ((float) maxWidth / maxHeight > ratio)
        width = (int)(ratio * maxHeight);
      else
        height = (int)(maxWidth / ratio);
      localBitmap = Bitmap.createScaledBitmap(paramBitmap, width, height, true);
    }
    else
    {
    	// A zero or negative bound, as before layout, returns the input bitmap unchanged.
    	localBitmap = paramBitmap;
    }
    return localBitmap;
  }

  /**
   * Pairs a path with the width it was drawn at, so it can be replayed the same way.
   */
  public class Stroke
  {
    private Path path;
    private int width;

    public Stroke()
    {
      // The empty path is replaced by setPath when onTouchEvent records a finished gesture.
      this.path = new Path();
    }

    public Path getPath()
    {
      return this.path;
    }

    public void setPath(Path paramPath)
    {
      this.path = paramPath;
    }

    public int getStrokeWidth()
    {
      return this.width;
    }

    public void setStrokeWidth(int paramInt)
    {
      this.width = paramInt;
    }
  }
}
