package com.evtalor.autograph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The typed signature's input field, inflated from activity_auto_signature.
 */
public class CustomEditText extends EditText {

    /**
     * Only the XML constructor exists, so the field is created by inflation only.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
