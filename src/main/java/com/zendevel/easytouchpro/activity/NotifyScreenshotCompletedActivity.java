package com.zendevel.easytouchpro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zendevel.easytouchpro.utils.AppSettingsManager;

import java.io.File;

/**
 * Target of the "delete" button on the screenshot notification. The "path" extra names the
 * screenshot: the file is deleted, the notification removed, and the path scanned again without a
 * new notification so the gallery forgets the picture.
 */
public class NotifyScreenshotCompletedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        AppSettingsManager settings = AppSettingsManager.getInstance(this);
        if (path != null) {
            new File(path).delete();
            settings.cancelNotification();
            // The scan outlives this activity, so it runs on the application context.
            settings.scanScreenshotFile(getApplicationContext(), path, true);
        }
        finish();
    }
}
