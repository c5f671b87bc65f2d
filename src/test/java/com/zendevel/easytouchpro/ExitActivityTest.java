package com.zendevel.easytouchpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import com.zendevel.easytouchpro.activity.ExitActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A full-screen screen that finishes itself one second after it opens. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void showsFullScreenAndFinishesAfterOneSecond() {
        // Created only: showing the window would run frames that move the clock on.
        Activity a = Robolectric.buildActivity(ExitActivity.class).create().get();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(a.isFinishing());
    }
}
