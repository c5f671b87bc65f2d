/*
 * Robolectric tests that start the service, tap the floating dot to open the menu dialog, and then
 * click through the menu's views by child index, checking visibility, labels and counts. The
 * favourite test first writes one slot into preferences, then long-clicks that entry and checks
 * that the stored type is reset. After each click, settle advances the main looper so that loads
 * and animations have run before any assertion.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.utils.preferences.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The menu's main circle, its device and favourites panels, and a favourite's long click. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset comes before anything reads a singleton, or a holder left from an earlier test
        // would still point at that test's application and preferences.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theMainCircleOpensTheDevicePanelAndTheFavouritesAndComesBack() {
        Dialog menu = openMenu();
        ViewGroup main = (ViewGroup) menu.findViewById(R.id.layout_main);
        // These checks rely on the order of children in layout_main: the home label sits at index
        // 3, and the clicks go to indexes 1 and 5.
        assertEquals(6, main.getChildCount());
        assertEquals(app.getString(R.string.str_action_home), label(main.getChildAt(3)));

        main.getChildAt(5).performClick();
        settle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_setting_parent).getVisibility());
        ViewGroup device = (ViewGroup) menu.findViewById(R.id.layout_setting);
        assertEquals(6, device.getChildCount());
        assertEquals(app.getString(R.string.str_action_rotate), label(device.getChildAt(0)));
        menu.findViewById(R.id.btn_setting_panel_back).performClick();
        settle();
        assertEquals(View.GONE, menu.findViewById(R.id.layout_setting_parent).getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());

        main.getChildAt(1).performClick();
        settle();
        GridView favourites = (GridView) menu.findViewById(R.id.key_favor);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(9, favourites.getAdapter().getCount());
        favourites.getChildAt(4).performClick();
        settle();
        assertEquals(View.GONE, favourites.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void longClickOnAFavouriteAppClearsItsSlot() {
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // The slot is written before the menu opens, so it is already stored when the grid is
        // filled. The entry stored under suffix 2 is expected at grid position 1, and type 1 with
        // a package:activity string is expected to show the app's name.
        preferences.putInt("favor_item_type2", 1);
        preferences.putString("favor_item_data2", app.getPackageName() + ":" + app.getPackageName() + ".activity.MainActivity");
        Dialog menu = openMenu();
        ((ViewGroup) menu.findViewById(R.id.layout_main)).getChildAt(1).performClick();
        settle();
        GridView favourites = (GridView) menu.findViewById(R.id.key_favor);
        assertEquals(app.getString(R.string.app_name), label(favourites.getChildAt(1)));

        favourites.getChildAt(1).performLongClick();
        settle();

        // A cleared slot reads back as 0, which is also the default passed here, so this passes
        // whether the key was set to 0 or removed.
        assertEquals(0, preferences.getInt("favor_item_type2", 0));
        // Unlike the plain click in the other test, a long click must leave both the menu and the
        // grid open.
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals("14", ((ShortcutItem) favourites.getAdapter().getItem(1)).getValue());
    }

    private static Dialog openMenu() {
        RunningApp.start();
        RunningApp.tap(RunningApp.dot());
        settle();
        // The menu is taken to be the last dialog Robolectric saw created, so no other dialog may
        // appear after the tap.
        return ShadowDialog.getLatestDialog();
    }

    private static String label(View row) {
        // Each menu or grid row must hold its caption in key_item_title_text, or the lookup
        // returns null and this throws.
        return ((TextView) row.findViewById(R.id.key_item_title_text)).getText().toString();
    }

    /** Lets background loads, layout passes and the panel animations finish. */
    private static void settle() {
        // Five steps of 200 ms give one second of main-looper time in all, running tasks as they
        // fall due rather than in one jump.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
