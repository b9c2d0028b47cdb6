/*
 * Edit field that only forwards the three standard view constructors to AppCompatEditText and adds
 * no behavior, so layouts can use it wherever a plain edit text fits.
 */
package com.cynozo.srickers.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditText_Custom extends AppCompatEditText {
    public EditText_Custom(Context context) {
        super(context);
    }

    public EditText_Custom(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText_Custom(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
