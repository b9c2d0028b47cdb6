/*
 * Keeps a RelativeLayout at a fixed width-to-height ratio: the ratio comes from the
 * ScaleCardLayout XML attributes, and onMeasure fits the largest box of that ratio into the space
 * the parent offers. Width is tried first, and height becomes the limit only when the derived
 * height would not fit.
 */
package com.cynozo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cynozo.goodnight.R;

public class ScaleRelativeLayout extends RelativeLayout
{
  /**
   * The defaults 640 and 360 hold only for the one-argument constructor; the XML constructors
   * replace them through readAttributes, which falls back to 720 and 600.
   */
  public int ratioHeight = 640;
  public int ratioWidth = 360;
  
  public ScaleRelativeLayout(Context paramContext) {
	  super(paramContext);
	  }
  
  public ScaleRelativeLayout(Context paramContext, AttributeSet paramAttributeSet) {
	  super(paramContext, paramAttributeSet);
	  readAttributes(paramContext, paramAttributeSet);
	  }
  
  public ScaleRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
	  super(paramContext, paramAttributeSet, paramInt);
	  readAttributes(paramContext, paramAttributeSet);
	  }
  
  private void readAttributes(Context paramContext, AttributeSet paramAttributeSet) {
	    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ScaleCardLayout);
	    this.ratioHeight = localTypedArray.getInt(R.styleable.ScaleCardLayout_scaleCardHeight, 720);
	    this.ratioWidth = localTypedArray.getInt(R.styleable.ScaleCardLayout_scaleCardWidth, 600);
	    // The TypedArray must be recycled after both reads, because it is a pooled resource.
	    localTypedArray.recycle();
	    }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    if (ratioWidth == ratioHeight) {
	      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	      
	      }
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec), heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    // Height follows from the offered width, e.g. 720 and 600 with width 300 give 720*300/600
	    // = 360; the cast truncates any fraction.
	    int targetHeight = (int)((float)(ratioHeight * widthSize) / ratioWidth);
	    // When that height exceeds the offered height, height is clamped and width is derived
	    // back: with 300 offered, width becomes 600*300/720 = 250.
	    if (targetHeight > heightSize)
	    {
	      targetHeight = heightSize;
	      widthSize = (int)((float)(ratioWidth * targetHeight) / ratioHeight);
	      }
	    // Both specs are EXACTLY, so children are laid out inside the computed box whatever mode
	    // the parent gave.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
	    }
}
