package com.zendevel.easytouchpro.utils;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Small helpers shared by the service, the touch dot and the menu.
 */
public class AppUtils {

    /**
     * True for null or a string of only white space.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sizes the dot's image to a square of the given diameter in dp. The image itself is set by
     * TouchDotView.getTouchDotImageView.
     */
    public static void loadTouchDotImage(Context context, ImageView imageView, int diameter) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = dpToPx(diameter, context);
        params.height = params.width;
        imageView.setLayoutParams(params);
    }

    /**
     * The screensaver can be started when the system UI's dream launcher resolves.
     */
    public static boolean isScreenSaverAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.android.systemui", "com.android.systemui.Somnambulator");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
