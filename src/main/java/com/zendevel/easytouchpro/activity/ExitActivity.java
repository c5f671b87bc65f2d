package com.zendevel.easytouchpro.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.zendevel.easytouchpro.R;

/**
 * Brief full-screen screen that closes itself after one second.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(1);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_exit);
        // Finishes 1000 ms after creation.
        new Handler().postDelayed(
                new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause so the exit animation applies however the screen is left.
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }
}
