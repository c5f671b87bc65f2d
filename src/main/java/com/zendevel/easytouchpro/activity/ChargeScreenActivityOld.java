/*
 * Shows a full-screen charging screen with a clock, a date and three shimmer dots that track the
 * charge level. onCreate does the setup in a set order: window flags, layout, helpers, view
 * binding, swipe-to-dismiss, the first clock fill, and then registration of the receiver built in
 * the constructor for battery and time broadcasts. The static applyBatteryStatus lets code outside
 * the instance drive the indicator update. The pause, resume and destroy methods pass on to
 * BatteryViewHelper and also release the receiver and statusHelper.
 */
package com.zendevel.easytouchpro.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;

import com.zendevel.easytouchpro.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import android.support.design.widget.SwipeDismissBehavior;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import helper.BatteryViewHelper;
import helper.ChargeStatusHelper;
import manager.ChargeServiceManager;

public class ChargeScreenActivityOld extends FragmentActivity implements View.OnClickListener {
    int defaultLevel = 75;
    int lastStatus = 0;
    TextView titleText;
    ProgressBar batteryProgress;
    //SHIMMER
    private ShimmerFrameLayout shimmerTop;
    private ShimmerFrameLayout shimmerStatus;
    private ShimmerFrameLayout shimmerDotOne;
    private ShimmerFrameLayout shimmerDotTwo;
    private ShimmerFrameLayout shimmerDotThree;
    private TextView levelLabelOne;
    private TextView levelLabelTwo;
    private TextView levelLabelThree;
    //VIEWS
    private TextView dateText;
    private TextView timeText;
    TextView percentText;
    TextView batteryLabel;
    TextView chargingLabel;
    //HELPERS
    private ChargeStatusHelper statusHelper;
    private BatteryViewHelper batteryViewHelper;
    //BROADCAST RECEIVER
    private BroadcastReceiver batteryReceiver;
    //OTHERS
    private SharedPreferences preferences;

    /**
     * The receiver is built here so that the same instance exists before onCreate registers it and
     * is still there for onDestroy to unregister.
     */
    public ChargeScreenActivityOld() {
        batteryReceiver = new BatteryStatusReceiver(this);
    }

    /**
     * This must run after setContentView and after batteryViewHelper is created, because its last
     * step calls attach on that helper. onLayoutReady runs once right away, and a
     * LayoutReadyListener is also added to titleText's view tree observer.
     */
    private void initViews() {
        dateText = findViewById(R.id.date_text);
        timeText = findViewById(R.id.time_text);
        titleText = findViewById(R.id.title_text);
        batteryLabel = findViewById(R.id.battery_label);
        chargingLabel = findViewById(R.id.status_label1);
        percentText = findViewById(R.id.percent_text);
        batteryProgress = findViewById(R.id.progress);
        findViewById(R.id.content_layout).setOnClickListener(this);
        findViewById(R.id.lock_button).setOnClickListener(this);
        onLayoutReady();
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        batteryViewHelper.attach(findViewById(R.id.lastLabelsLayout));
    }

    private void initShimmerViews() {
        // Only the top shimmer starts here; the status and dot shimmers are left for
        // updateIndicators to start or stop.
        shimmerTop = findViewById(R.id.top_shimmer_layout);
        shimmerTop.startShimmer();
        shimmerStatus = findViewById(R.id.shimmer);
        shimmerDotOne = findViewById(R.id.shimmer1);
        shimmerDotTwo = findViewById(R.id.shimmer2);
        shimmerDotThree = findViewById(R.id.shimmer3);
        levelLabelOne = findViewById(R.id.level_label_1);
        levelLabelTwo = findViewById(R.id.level_label_2);
        levelLabelThree = findViewById(R.id.level_label_3);
    }

    private void setupSwipeDismiss() {
        // main_content's layout params are cast to CoordinatorLayout.LayoutParams, so that view
        // must sit directly inside a CoordinatorLayout or a ClassCastException is thrown.
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.main_content).getLayoutParams();
        SwipeDismissBehavior behavior = new SwipeDismissBehavior<>();
        // A sensitivity of 2.0 makes a swipe drag start more easily than the default does.
        behavior.setSensitivity(2.0f);
        behavior.setListener(new SwipeDismissListener(this));
        coordinatorParams.setBehavior(behavior);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The HOME key closes the screen and is reported as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            closeScreen();
            return true;
        }
        // Any exception thrown while the event is dispatched is swallowed and the event reported
        // as consumed, so a failing handler cannot crash this screen.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            return true;
        }
    }

    public void onLayoutReady() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the content opens the settings screen but leaves this one running; only the
            // lock button finishes it.
            case R.id.content_layout:
                startActivity(new Intent(this, LockScreenSettingActivity.class));
                return;
            case R.id.lock_button:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_charger_new);
        // Both helpers are created before initViews, which needs batteryViewHelper to be non-null.
        statusHelper = new ChargeStatusHelper(this);
        batteryViewHelper = new BatteryViewHelper(this);
        initViews();
        initShimmerViews();
        setupSwipeDismiss();
        // The clock is filled in now because ACTION_TIME_TICK arrives only at the next minute
        // boundary.
        updateClock();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery state at once. ACTION_TIME_TICK reaches only receivers registered in code, as
        // this one is.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(this.batteryReceiver, intentFilter);
        ChargeServiceManager.getInstance(getApplicationContext()).setActive(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statusHelper.release();
        if (batteryViewHelper != null) {
            batteryViewHelper.release();
        }
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate failed before registration, so the error is only logged.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause and resumed after super.onResume, so its work
        // happens only while the activity is resumed.
        if (batteryViewHelper != null) {
            batteryViewHelper.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (batteryViewHelper != null) {
            batteryViewHelper.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void updateClock() {
        // HH:mm always gives 24-hour time, whatever the device setting. The date pattern gives an
        // abbreviated weekday, an unpadded day number and the full month name in the default
        // locale.
        this.timeText.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        this.dateText.setText(new SimpleDateFormat("EEE, d MMMM").format(new Date()));
    }

    public void closeScreen() {
        finish();
    }

    // Lets the battery receiver update the charging indicators.
    static void applyBatteryStatus(ChargeScreenActivityOld activity, int level, int status) {
        // Being static and package-private, this gives code in the same package a way to reach the
        // private updateIndicators.
        activity.updateIndicators(level, status);
    }

    private void updateIndicators(int level, int status) {
        // While charging, each branch sets all three dots, so exactly one of them shimmers. Below
        // 80 it is dot one; from 80 to 94 it is dot two; at 95 and above it is dot three. For
        // example, level 87 fails 87 < 80 and passes 87 < 95, so dot two shimmers. The level is
        // compared as given, with no scale applied.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            shimmerStatus.startShimmer();
            levelLabelOne.setAlpha(1f);
            levelLabelTwo.setAlpha(1f);
            levelLabelThree.setAlpha(1f);
            if (level < 80) {
                shimmerDotOne.startShimmer();
                shimmerDotTwo.stopShimmer();
                shimmerDotThree.stopShimmer();
            } else if (level < 95) {
                shimmerDotOne.stopShimmer();
                shimmerDotTwo.startShimmer();
                shimmerDotThree.stopShimmer();
            } else {
                shimmerDotOne.stopShimmer();
                shimmerDotTwo.stopShimmer();
                shimmerDotThree.startShimmer();
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            shimmerStatus.stopShimmer();
            shimmerDotOne.stopShimmer();
            shimmerDotTwo.stopShimmer();
            shimmerDotThree.stopShimmer();
            levelLabelOne.setAlpha(1.0f);
            levelLabelTwo.setAlpha(1.0f);
            levelLabelThree.setAlpha(1.0f);
        } else {
            shimmerStatus.stopShimmer();
            shimmerDotOne.stopShimmer();
            shimmerDotTwo.stopShimmer();
            shimmerDotThree.stopShimmer();
            levelLabelOne.setAlpha(0.65f);
            levelLabelTwo.setAlpha(0.65f);
            levelLabelThree.setAlpha(0.65f);
        }
    }
}
