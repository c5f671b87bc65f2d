/*
 * Both constructors set the typeface after the superclass constructor has run, so it overrides any
 * typeface or font family given through XML attributes.
 */
package com.zendevel.easytouchpro.utils.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the light Roboto face (sans-serif-light).
 */
public class TvRobotoLight extends TextView {

    public TvRobotoLight(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    /**
     * Used when the view is inflated from a layout.
     */
    public TvRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
