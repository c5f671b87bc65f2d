/*
 * Robolectric tests of the floating dot, started through the service as the app starts it. Each
 * gesture is driven with raw touch events through RunningApp. The main looper's clock is then
 * moved forward by fixed amounts so that delayed work such as long-press handling, edge snapping
 * and fading has run. Positions are checked both in the window's layout params and in the saved
 * settings, so one test covers drawing and persistence together.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.view.MenuView;
import com.zendevel.easytouchpro.view.TouchDotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The dot's gestures, its snapping to an edge, its fading and its move on rotation. */
@RunWith(RobolectricTestRunner.class)
public class TouchDotTest {

    private Application app;
    private AppSettingsManager settings;
    private ServiceController<MainAppService> service;

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared before AppSettingsManager.getInstance and before the service
        // starts, so both get fresh instances tied to this test's application.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AppSettingsManager.getInstance(app);
        // Starting the service is expected to put the dot on screen, since every test below reads
        // RunningApp.dot() straight away.
        service = RunningApp.start();
    }

    @Test
    public void tapOpensTheMenuAndLongPressHidesTheDotIntoANotificationThatBringsItBack() throws Exception {
        RunningApp.tap(RunningApp.dot());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The grandparent of the dialog's layout_main must be a MenuView, which shows that this
        // dialog is the menu and not some other dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.layout_main).getParent().getParent() instanceof MenuView);

        ShadowDialog.getLatestDialog().dismiss();
        RunningApp.idle();
        // Only a down event is sent, and the clock then moves 600 ms with no up event, which the
        // dot is expected to treat as a long press.
        RunningApp.touch(RunningApp.dot(), MotionEvent.ACTION_DOWN, 5, 5);
        wait(600);

        assertNull(RunningApp.dot());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification here = shadowOf(manager).getNotification(MainAppService.notificationId);
        assertEquals(app.getString(R.string.touch_dot_is_here_title), here.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent only queues a service start in Robolectric, so deliver passes
        // that intent to the running service, which is expected to bring the dot back.
        here.contentIntent.send();
        RunningApp.deliver(service, shadowOf(app).getNextStartedService());
        assertNotNull(RunningApp.dot());
    }

    @Test
    public void releaseSnapsToTheNearestEdgeAndSavesThePosition() {
        // The screen is 320 x 470 px and the dot 53 px; it starts at (320, 235).
        drag(-160, 150);
        // Worked case: the first drag ends at (160, 385). The bottom limit 470 - 53 = 417 is 32 px
        // away, nearer than the right limit 267 at 107 px, so only y snaps.
        assertPosition(160, 470 - 53);
        drag(0, -400);
        // The drag ends at (160, -15), which is off the top, so the dot snaps to the top edge and
        // x stays 160.
        assertPosition(160, 0);
        drag(-100, 200);
        // The drag ends at (60, 200). The left edge is 60 px away, nearer than the top at 200 px,
        // so x snaps to 0.
        assertPosition(0, 200);
        drag(0, 50);
        // At x 0 the dot is already on an edge, so the vertical move is kept unchanged.
        assertPosition(0, 250);
        drag(200, 0);
        // The drag ends at (200, 250). The right limit 267 is 67 px away and the left edge is 200
        // px away, so x snaps to 267.
        assertPosition(320 - 53, 250);
    }

    @Test
    public void theDotFadesTwoSecondsAfterItIsLetGoButNotWhileHeld() {
        // The starting opacity is 220 out of 255, and after two idle seconds it drops to 85.
        assertEquals(220, icon().getDrawable().getAlpha());
        wait(2000);
        assertEquals(85, icon().getDrawable().getAlpha());

        TouchDotView dot = RunningApp.dot();
        RunningApp.touch(dot, MotionEvent.ACTION_DOWN, 100, 100);
        // While the finger is still down, two seconds pass and the icon must stay at 220; the fade
        // only starts from the up event.
        RunningApp.touch(dot, MotionEvent.ACTION_MOVE, 50, 100);
        wait(2000);
        assertEquals(220, icon().getDrawable().getAlpha());

        RunningApp.touch(dot, MotionEvent.ACTION_UP, 50, 100);
        wait(2000);
        assertEquals(85, icon().getDrawable().getAlpha());
    }

    @Test
    public void rotationMovesTheDotToTheSameSideAtItsRelativeHeight() {
        drag(-100, 0);
        // The drag ends at (220, 235). The right limit 267 is 47 px away, the nearest edge, so the
        // dot snaps right.
        assertPosition(320 - 53, 235);

        RuntimeEnvironment.setQualifiers("+land");
        service.get().onConfigurationChanged(app.getResources().getConfiguration());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) RunningApp.dot().getLayoutParams();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.getResources().getConfiguration().orientation);
        assertEquals(470 - 53, params.x);
        // In landscape the width becomes 470 and the height 320. The dot stays on the right edge
        // at 417, and its y is scaled by the new height over the old one: 235 * 320 / 470 = 160 in
        // integer math.
        assertEquals(235 * 320 / 470, params.y);
    }

    private void drag(int dx, int dy) {
        TouchDotView dot = RunningApp.dot();
        // The dot moves by the difference between the events, so any start point works; 200 is
        // arbitrary.
        RunningApp.touch(dot, MotionEvent.ACTION_DOWN, 200, 200);
        RunningApp.touch(dot, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        RunningApp.touch(dot, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        // The 300 ms of looper time lets the release handling, including the snap, finish before
        // the position is read.
        wait(300);
    }

    private void assertPosition(int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) RunningApp.dot().getLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
        // The settings hold the same coordinates as the window params, so each assertion also
        // shows the snapped position was saved.
        assertEquals(x, settings.getTouchDotPosX());
        assertEquals(y, settings.getTouchDotPosY());
    }

    private ImageView icon() {
        return (ImageView) RunningApp.dot().findViewById(R.id.top_view_icon);
    }

    private static void wait(int millis) {
        // idleFor advances the looper's clock and runs every task due within that time, which is
        // how fades and long presses fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
