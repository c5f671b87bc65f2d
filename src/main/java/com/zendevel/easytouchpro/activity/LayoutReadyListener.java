package com.zendevel.easytouchpro.activity;

import android.view.ViewTreeObserver;

/**
 * Tells the charging screen each time its layout has been laid out.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ChargeScreenActivityOld activity;

    LayoutReadyListener(ChargeScreenActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.onLayoutReady();
    }
}
