/*
 * Button that only forwards the three standard view constructors to AppCompatButton and adds no
 * behavior, so layouts can use it wherever a plain button fits.
 */
package com.cynozo.srickers.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class Button_Custom extends AppCompatButton {
    public Button_Custom(Context context) {
        super(context);
    }

    public Button_Custom(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public Button_Custom(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
