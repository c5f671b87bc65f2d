package com.zendevel.easytouchpro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Asks for one runtime permission for callers without an activity. The PERMISSION_EXTRA string
 * extra names it: "CAMERA" or "STORAGE" (write external storage). The activity finishes once the
 * user has answered.
 */
public class CheckPermissionActivity extends Activity {

    private static final int REQUEST_PERMISSION = 1;

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("PERMISSION_EXTRA");
        String permission = null;
        if ("CAMERA".equals(extra)) {
            permission = Manifest.permission.CAMERA;
        } else if ("STORAGE".equals(extra)) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        // Before Android M permissions are granted at install, so there is nothing to ask.
        if (permission == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
