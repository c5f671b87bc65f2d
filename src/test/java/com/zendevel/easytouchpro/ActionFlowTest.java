/*
 * Drives the app end to end under Robolectric. Each test starts the service, taps the dot it
 * shows, and checks what the tap or a menu slot sets off: a global action recorded on the
 * accessibility service, a started intent, a permission request or a saved screenshot. The
 * screenshot test alone installs two shadows. One makes the scanner call back and the other lets a
 * hardware buffer become a bitmap, so the save path can run through to the notification and its
 * delete action.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.zendevel.easytouchpro.activity.CheckPermissionActivity;
import com.zendevel.easytouchpro.activity.NotifyScreenshotCompletedActivity;
import com.zendevel.easytouchpro.service.MyAccessibilityService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

/** The running app: the service shows the dot, a tap runs its action. */
@RunWith(RobolectricTestRunner.class)
public class ActionFlowTest {

    /** The system scanner calls back when done; Robolectric's only records the path. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingScanner extends ShadowMediaScannerConnection {
        /**
         * Robolectric's own scanFile still records the paths, but it is handed a null listener.
         * The listener is then called here with only the first path and a null Uri, which is where
         * the app's completion code runs.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener listener) {
            ShadowMediaScannerConnection.scanFile(context, paths, types, null);
            if (listener != null) {
                listener.onScanCompleted(paths[0], null);
            }
        }
    }

    /** Robolectric's bitmaps cannot wrap a GPU buffer; this stands in with a plain bitmap its size. */
    @Implements(Bitmap.class)
    public static class WrappingBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap wrapHardwareBuffer(HardwareBuffer buffer, ColorSpace colorSpace) {
            // Ignores the colour space and returns a blank, mutable ARGB_8888 bitmap of the
            // buffer's width and height, so writePng has real pixels to compress.
            return Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Comes before every test body, ahead of any getInstance call the test makes.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private MyAccessibilityService connectAccessibility() throws Exception {
        // The entry is the package name, a slash and the class name, as the system stores enabled
        // services, so any check of the settings sees this component as enabled.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        // setupService only creates the service; the system's bind-and-connect step does not
        // happen. onServiceConnected is therefore called by reflection, since it is protected and
        // this test is in another package. That call is what makes
        // MyAccessibilityService.getInstance() non-null.
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    /** Starts the service as MainActivity does and taps the dot it shows. */
    private void startAndTapDot() {
        RunningApp.start();
        RunningApp.tap(RunningApp.dot());
    }

    /** Main-menu slot (0-based) of the menu the default tap opens. */
    private View menuSlot(int slot) {
        // Looks in the most recent dialog, so the tap must already have opened the menu; slot is a
        // child index, with 0 for the first.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_main)).getChildAt(slot);
    }

    @Test
    public void menuHomeRunsGlobalActionThroughAccessibilityService() throws Exception {
        MyAccessibilityService service = connectAccessibility();
        startAndTapDot();

        menuSlot(3).performClick(); // default slot 4: Home

        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME,
                (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuLongPressOpensTheItemsSettingsScreen() {
        startAndTapDot();

        menuSlot(2).performLongClick(); // default slot 3: Sound mode

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, intent.getAction());
        // The flag is required because the activity is started from a non-activity context, where
        // Android needs a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void missingCameraPermissionAsksForItBeforeTheFlashlight() {
        // Assigns action "10" to the one-touch setting before the dot is shown, so the tap runs
        // that action.
        AppSettingsManager.getInstance(app).saveOneTouchAction(2, "10");
        startAndTapDot();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), intent.getComponent().getClassName());
        CheckPermissionActivity activity = Robolectric.buildActivity(CheckPermissionActivity.class, intent).create().get();
        // Without CAMERA granted, the tap starts CheckPermissionActivity, and creating it must
        // request exactly that one permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A result of 0 is PackageManager.PERMISSION_GRANTED; once it is granted the activity is
        // expected to finish.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = {CompletingScanner.class, WrappingBitmap.class})
    public void screenshotSavesPngAndItsNotificationDeletesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, Pictures lies inside the external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // With action "21" on the tap and the service connected, the tap is expected to save a
        // screenshot, scan it and post notification 1.
        AppSettingsManager.getInstance(app).saveOneTouchAction(2, "21");
        connectAccessibility();
        startAndTapDot();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.str_captured), done.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap intent must carry a content Uri, not a file path.
        assertEquals("content", shadowOf(done.contentIntent).getSavedIntent().getData().getScheme());
        // actions[1] is the delete action; sending its PendingIntent starts an activity whose
        // "path" extra names the saved file.
        done.actions[1].actionIntent.send();
        Intent delete = shadowOf(app).getNextStartedActivity();
        File file = new File(delete.getStringExtra("path"));
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(file);
        in.read(head);
        in.close();
        // Every PNG file begins with 0x89 and then ASCII "PNG", so this shows the file holds real
        // PNG output and does not merely exist.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // Creating the activity is enough: once onCreate returns, the file is gone, notification 1
        // is cancelled and the activity is finishing.
        NotifyScreenshotCompletedActivity activity =
                Robolectric.buildActivity(NotifyScreenshotCompletedActivity.class, delete).create().get();

        assertFalse(file.exists());
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(activity.isFinishing());
    }
}
