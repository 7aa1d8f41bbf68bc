/*
 * The same label, made bold in each of its three constructors after the superclass has applied any
 * layout attributes.
 */
package com.drarafen.library.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.util.AttributeSet;

/**
 * The SDK's label in bold.
 */
@Keep
public class CustomTextViewBold extends CustomTextView {

    public CustomTextViewBold(Context context) {
        super(context);
        // Passing the current typeface keeps any family already set and only adds the bold style.
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
