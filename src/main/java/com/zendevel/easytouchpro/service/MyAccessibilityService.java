package com.zendevel.easytouchpro.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;

import com.zendevel.easytouchpro.utils.AppSettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Accessibility service behind the global actions (home, back, recents, notifications, power
 * dialog, quick settings) and the screenshot. It listens to no events; instance is set only while
 * the system is connected to it.
 */
public class MyAccessibilityService extends AccessibilityService {

    private static MyAccessibilityService instance = null;

    /**
     * The connected service, or null when the user has not enabled it or the system unbound it.
     */
    public static MyAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Saves the default display as Pictures/Screenshots/<time>.png, then scans the file, which
     * posts the "captured" notification. Screenshots need API 30; on older releases the "saving"
     * notification is only removed.
     */
    public void saveScreenshot() {
        final AppSettingsManager settings = AppSettingsManager.getInstance(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            settings.cancelNotification();
            return;
        }
        try {
            takeScreenshot(Display.DEFAULT_DISPLAY, getMainExecutor(), new TakeScreenshotCallback() {
                @Override
                public void onSuccess(ScreenshotResult result) {
                    HardwareBuffer buffer = result.getHardwareBuffer();
                    Bitmap bitmap = Bitmap.wrapHardwareBuffer(buffer, result.getColorSpace());
                    buffer.close();
                    String path = writePng(bitmap);
                    if (path == null) {
                        settings.cancelNotification();
                    } else {
                        settings.scanScreenshotFile(getApplicationContext(), path, false);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    settings.cancelNotification();
                }
            });
        } catch (SecurityException ex) {
            // Thrown when the service lacks the screenshot capability (canTakeScreenshot in the
            // service's XML, which this build cannot declare).
            ex.printStackTrace();
            settings.cancelNotification();
        }
    }

    /**
     * Returns the written file's path, or null when the bitmap is missing or the file cannot be
     * written.
     */
    private String writePng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
