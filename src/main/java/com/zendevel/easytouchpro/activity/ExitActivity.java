/*
 * Shows a brief full-screen, portrait-only screen that fades in, displays the activity_exit
 * layout, finishes itself after one second and slides out when paused.
 */
package com.zendevel.easytouchpro.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendevel.easytouchpro.R;

public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The immersive-sticky flags need API 19 (KitKat); older devices get only the fullscreen
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Called right after the activity starts, this applies the fade animations to its
        // entrance.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_exit);
        // A Handler built with no arguments posts to the looper of the thread running onCreate,
        // here the main thread, so finish runs there 1000 ms later.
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
        // Setting the transition in onPause applies the slide animations when this screen leaves.
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }
}
