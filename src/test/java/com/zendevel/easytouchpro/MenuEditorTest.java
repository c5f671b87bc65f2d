/*
 * Works the two slot editors MainActivity shows, the main menu and, after btn_device_menu, the
 * device menu, and then the running touch menu that uses what they saved. Each slot tap sends a
 * pick request for a result; the tests build PickUpActionActivity from it, click a list row and
 * hand the picker's result back to MainActivity, which stores the choice for AppSettingsManager's
 * load methods. Long-clicks clear a slot, btn_reset restores defaults, and btn_add and btn_sub set
 * how many main slots show, from 0 to 6. setUp builds a fresh MainActivity after a reset, so each
 * test starts from default slots.
 */
package com.zendevel.easytouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.easytouchpro.activity.MainActivity;
import com.zendevel.easytouchpro.activity.PickUpActionActivity;
import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The two menu editors hosted by MainActivity, and the favourites slot pick. */
@RunWith(RobolectricTestRunner.class)
public class MenuEditorTest {

    private Application app;
    private AppSettingsManager settings;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AppSettingsManager.getInstance(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainMenuEditorPicksClearsAndResetsSlots() {
        ViewGroup slots = slots(R.id.setting_touch_main_view, R.id.layout_main);
        // Slot view index 2 is stored under key 3, so view indexes are one less than load keys;
        // the picker lists 22 actions and row 10 saves value 11.
        pickForSlot(slots.getChildAt(2), 22, 10);
        assertEquals("11", settings.loadMainItems().get(3).getValue());
        assertEquals(app.getString(R.string.str_action_wifi), label(slots(R.id.setting_touch_main_view, R.id.layout_main), 2));

        slots.getChildAt(0).performClick();
        // A cancelled pick leaves the slot alone: key 1 keeps the value 16 it had.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("16", settings.loadMainItems().get(1).getValue());

        slots(R.id.setting_touch_main_view, R.id.layout_main).getChildAt(3).performLongClick();
        // Long-clicking view index 3 empties key 4, so loading it gives null.
        assertNull(settings.loadMainItems().get(4));

        activity.findViewById(R.id.btn_reset).performClick();
        // Reset refills both the cleared slot and the picked one: key 4 back to 1, key 3 from 11
        // back to 5.
        assertEquals("1", settings.loadMainItems().get(4).getValue());
        assertEquals("5", settings.loadMainItems().get(3).getValue());
    }

    @Test
    public void aSlotClearedInEachEditorLeavesTheRunningMenuRefreshingItsIcons() {
        // Key 4 of the main menu and key 2 of the device menu are emptied before the service
        // starts, so the running menu is used with gaps in it.
        slots(R.id.setting_touch_main_view, R.id.layout_main).getChildAt(3).performLongClick();
        activity.findViewById(R.id.btn_device_menu).performClick();
        shadowOf(activity.getMainLooper()).idle();
        slots(R.id.setting_touch_devices_view, R.id.layout_setting).getChildAt(1).performLongClick();
        assertNull(settings.loadSettingItems().get(2));
        // Notification policy access is granted so the ringer may change, and the ringer starts at
        // normal so the change to vibrate can be seen.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        RunningApp.start();
        RunningApp.tap(RunningApp.dot());
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup main = (ViewGroup) menu.findViewById(R.id.layout_main);
        // Main view index 2 still switches the ringer from normal to vibrate after the slot next
        // to it was cleared.
        main.getChildAt(2).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Main view index 5 leads to the device items; idling lets them appear before the first
        // one is clicked.
        main.getChildAt(5).performClick();
        RunningApp.idle();
        ((ViewGroup) menu.findViewById(R.id.layout_setting)).getChildAt(0).performClick();
        // Device view index 0 turns auto-rotation on, and the menu stays open afterwards.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(menu.isShowing());
    }

    @Test
    public void theCountRunsFromZeroToSixAndAHiddenSlotComesBackEmpty() {
        Button add = (Button) activity.findViewById(R.id.btn_add);
        Button sub = (Button) activity.findViewById(R.id.btn_sub);
        TextView count = (TextView) activity.findViewById(R.id.txt_count_item);
        // Starts at the full six, where add is disabled.
        assertEquals("6 items", count.getText().toString());
        assertFalse(add.isEnabled());

        sub.performClick();
        // Sub hides key 6 by storing type 0 under main_item_type6; add then shows it again but
        // empty, so key 6 loads as null.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("main_item_type6", -1));
        add.performClick();
        assertNull(settings.loadMainItems().get(6));

        for (int i = 0; i < 6; i++) {
            sub.performClick();
        }
        // Six subs bring the count to zero, where the label is singular, sub is disabled and the
        // stored panel size follows to 0.
        assertEquals("0 item", count.getText().toString());
        assertFalse(sub.isEnabled());
        assertEquals(0, settings.getPanelItemSize());
        add.performClick();
        add.performClick();
        assertEquals("2 items", count.getText().toString());
        // At 2, between the bounds, both buttons are enabled.
        assertTrue(sub.isEnabled() && add.isEnabled());
    }

    @Test
    public void deviceMenuEditorPicksFromTheActionsOnlyAndResets() {
        activity.findViewById(R.id.btn_device_menu).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The device editor lists 20 actions; row 0 saves value 1 in key 1.
        pickForSlot(slots(R.id.setting_touch_devices_view, R.id.layout_setting).getChildAt(0), 20, 0);
        assertEquals("1", settings.loadSettingItems().get(1).getValue());
        activity.findViewById(R.id.btn_sub).performClick();
        // In the device editor btn_sub changes setting_item_type6, the device menu's own key.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("setting_item_type6", -1));

        activity.findViewById(R.id.btn_reset).performClick();
        // Reset puts key 1 back from 1 to its default 12.
        assertEquals("12", settings.loadSettingItems().get(1).getValue());
    }

    @Test
    public void anEmptyFavouriteListsTheAppsAndThePickedAppLaunchesFromTheMenu() {
        ServiceController<MainAppService> service = RunningApp.start();
        RunningApp.tap(RunningApp.dot());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_main)).getChildAt(1).performClick();
        RunningApp.idle();
        GridView favourites = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.key_favor);
        // Tapping an empty favourite closes the menu and opens the app picker.
        favourites.getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Backing out of the picker sends a service intent; once delivered, the menu is back with
        // favourites visible.
        pick(shadowOf(app).getNextStartedActivity()).onBackPressed();
        RunningApp.deliver(service, shadowOf(app).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, favourites.getVisibility());

        favourites.getChildAt(0).performClick();
        ListView apps = pick(shadowOf(app).getNextStartedActivity()).getListView();
        // Row 0 of the app list is this app, as the final assertion shows by launching
        // MainActivity.
        shadowOf(apps).performItemClick(0);
        RunningApp.deliver(service, shadowOf(app).getNextStartedService());

        // The chosen app is saved in favourite key 1 with type 1.
        assertEquals(1, settings.loadFavorItems().get(1).getType());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RunningApp.idle();
        favourites.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps an editor slot, checks how many actions the picker lists and picks one of them. */
    private void pickForSlot(View slot, int listed, int position) {
        slot.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ListView actions = pick(request.intent).getListView();
        assertEquals(listed, actions.getCount());
        shadowOf(actions).performItemClick(position);
        // The list's context is the picker activity itself, which holds the result it set.
        Activity picker = (Activity) actions.getContext();
        // The picker's result code and data are passed back by hand, because the two activities
        // run under separate controllers and Robolectric does not route one's setResult to the
        // other's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private PickUpActionActivity pick(Intent intent) {
        return Robolectric.buildActivity(PickUpActionActivity.class, intent).setup().get();
    }

    private ViewGroup slots(int menu, int layout) {
        return (ViewGroup) activity.findViewById(menu).findViewById(layout);
    }

    private static String label(ViewGroup slots, int index) {
        return ((TextView) slots.getChildAt(index).findViewById(R.id.key_item_title_text)).getText().toString();
    }
}
