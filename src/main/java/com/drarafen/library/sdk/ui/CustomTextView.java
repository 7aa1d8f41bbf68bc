/*
 * A TextView subclass with no behaviour of its own; its three constructors match TextView's, so it
 * can be built in code, inflated from layout XML, or given a default style attribute.
 */
package com.drarafen.library.sdk.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The SDK's text label, made from code or from a layout.
 */
@Keep
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
