package com.zendevel.easytouchpro.utils.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the device panel: holds the panel's CircleLayout with the back button at its centre.
 */
public class CenterButton extends FrameLayout {

    public CenterButton(Context context) {
        super(context);
    }

    public CenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
