package com.cynozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareFrameLayout extends RelativeLayout
{
  public SquareFrameLayout(Context paramContext) {
	super(paramContext);
  }

  public SquareFrameLayout(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public SquareFrameLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

	public void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt1);
	}
}
