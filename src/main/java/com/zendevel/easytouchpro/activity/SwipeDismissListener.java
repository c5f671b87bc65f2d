package com.zendevel.easytouchpro.activity;

import android.support.design.widget.SwipeDismissBehavior;
import android.view.View;

/**
 * Closes the charging screen once its content has been swiped away.
 */
class SwipeDismissListener implements SwipeDismissBehavior.OnDismissListener {
    private ChargeScreenActivityOld activity;

    SwipeDismissListener(ChargeScreenActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(View view) {
        activity.closeScreen();
    }

    @Override
    public void onDragStateChanged(int state) {

    }
}
