/*
 * Text view that only forwards the three standard view constructors to AppCompatTextView and adds
 * no behavior, so layouts can use it wherever a plain text view fits.
 */
package com.cynozo.srickers.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextView_Custom extends AppCompatTextView {
    public TextView_Custom(Context context) {
        super(context);
    }

    public TextView_Custom(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView_Custom(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
