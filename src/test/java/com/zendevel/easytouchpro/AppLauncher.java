/*
 * Resolves the app's launcher activity the way a home screen would, starts it under Robolectric
 * with native graphics, draws its window into a bitmap and saves that as a PNG. The test does this
 * in order: a package-manager lookup, an activity controller setup, a main-looper drain, then a
 * software draw of the decor view. main runs the same test through JUnitCore, exiting 0 on success
 * and 1 on any failure.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts the app" like a launcher would: resolves the LAUNCHER activity from the app's manifest,
 * launches it under Robolectric (native graphics), and saves a PNG of its window to target/.
 * Run: mvn -q test -Dtest=AppLauncher   (or java -cp ... com.zendevel.easytouchpro.AppLauncher)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Flags 0 adds no match filtering; a null result means the manifest has no MAIN/LAUNCHER
        // activity, which the assertion reports by message instead of a NullPointerException on
        // the next line.
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity in manifest", ri);
        intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // Size comes from the laid-out decor view, and createBitmap rejects a zero width or
        // height, so the window must be laid out by setup() and the idle call first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        // Defaults to target/screenshot.png; with -Dscreenshot.dir=build it becomes
        // build/screenshot.png.
        File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Launched " + ri.activityInfo.name + ", window " + root.getWidth() + "x"
                + root.getHeight() + ", screenshot: " + out.getAbsolutePath());
    }

    /** Lets the launcher be started with plain java -cp (test class path) as well. */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
