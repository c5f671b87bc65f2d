/*
 * Edits the floating menu's settings panel, which holds up to six slots whose count and items
 * persist through the setting entries of AppSettingsManager. onCreateView calls init, wires the
 * count buttons and shows panel 2 of the MenuView. loadSettings then fills the zero-based settings
 * list from stored keys that start at 1. A tap opens PickUpActionActivity with the slot position
 * as request code, and onActivityResult stores the returned item in that slot. A long tap blanks
 * the slot. Each edit redraws the view and calls saveSettings, and the buttons grow or shrink the
 * stored count between 0 and 6.
 */
package com.zendevel.easytouchpro.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.activity.PickUpActionActivity;
import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.view.MenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingMenuFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SettingMenuFragment";
    private Context context;
    private Activity activity;
    private AppSettingsManager menuStore;
    private MenuView menuView;
    private List<ShortcutItem> settings;
    private Button addButton,subButton;
    private TextView countText;
    /**
     * Set to true whenever a pick returns RESULT_OK, and nothing in this class resets it.
     */
    private boolean changed;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // init must come first, because updateCount and loadSettings below read menuStore and
        // loadSettings appends to the list it creates.
        init();
        View contentView = inflater.inflate(R.layout.fragment_float_menu_setting, container, false);
        addButton = contentView.findViewById(R.id.btn_add);
        subButton = contentView.findViewById(R.id.btn_sub);
        countText = contentView.findViewById(R.id.txt_count_item);
        updateCount(menuStore.getSettingItemSize());
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        menuView = contentView.findViewById(R.id.setting_touch_devices_view);
        menuView.getChildAt(0).setBackgroundResource(R.drawable.transparent);
        // Panel 2 is selected and the back button hidden before the listener and the items are
        // set.
        menuView.showPanel(2);
        menuView.hideBackButton();
        menuView.setOnKeyClickListener(keyClickListener);
        loadSettings();
        return contentView;
    }

    private void init() {
        menuStore = AppSettingsManager.getInstance(context);
        settings = new ArrayList<ShortcutItem>();
    }

    /**
     * The list is cleared before reloading because loadSettings appends. Without the clear, the
     * six default slots would follow the old ones.
     */
    public void reset() {
        settings.clear();
        menuStore.setDefaultSettingItems();
        menuStore.setSettingItemSize(6);
        updateCount(6);
        loadSettings();
    }

    private MenuView.OnKeyClickListener keyClickListener = new MenuView.OnKeyClickListener() {
        @Override
        public void onKeyClick(View v, int position, ShortcutItem item) {
            Intent intent = new Intent(context, PickUpActionActivity.class);
            // The main panel sends true for this extra, and this panel sends false.
            intent.putExtra("main_fragment", false);
            // The position becomes the request code, which onActivityResult uses as the index to
            // overwrite.
            startActivityForResult(intent, position);
        }

        @Override
        public void onKeyLongClick(int position, ShortcutItem item) {
            // The same blank shape as elsewhere: empty label, new-item icon, type 0 and a null
            // value.
            ShortcutItem itemNew = new ShortcutItem(context, "", R.drawable.ic_action_new_black, 0, null);
            settings.set(position, itemNew);
            menuView.setKeySettingsList(settings);
            saveSettings();
        }
    };

    /**
     * Counts 0 and 1 use the singular string. At 6 the add button is dimmed and disabled, and at 0
     * the remove button is, after both are first restored.
     */
    private void updateCount(int n) {
        if (n <= 1) {
            countText.setText(n + " " + context.getResources().getString(R.string.str_item));
        } else {
            countText.setText(n + " " + context.getResources().getString(R.string.str_items));
        }
        subButton.setAlpha(1.0f);
        addButton.setAlpha(1.0f);
        addButton.setEnabled(true);
        subButton.setEnabled(true);
        if (n == 6) {
            addButton.setAlpha(0.2f);
            addButton.setEnabled(false);
        } else if (n == 0) {
            subButton.setAlpha(0.2f);
            subButton.setEnabled(false);
        }
    }

    private void loadSettings() {
        // Key i maps to index i - 1. A missing key gives a blank slot, and a stored one is rebuilt
        // from its type and value.
        Map<Integer, ShortcutItem> data = menuStore.loadSettingItems();
        for (int i = 1; i <= data.size(); i++) {
            ShortcutItem item = data.get(i);
            if (item == null) {
                item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
            } else {
                item = ShortcutItem.createItem(context, item.getType(), item.getValue());
            }
            settings.add(item);
        }
        menuView.setKeySettingsList(settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        changed = true;
        // An absent type extra reads as 0 and produces a blank slot below.
        int type = data.getIntExtra("type", 0);
        String value = data.getStringExtra("data");

        ShortcutItem item;
        if (type != 0) {
            item = ShortcutItem.createItem(context, type, value);
        } else {
            item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
        }
        settings.set(requestCode, item);
        menuView.setKeySettingsList(settings);

        saveSettings();
    }

    // stores only the slots that differ from the saved ones
    private void saveSettings() {
        // The loop walks every stored key rather than the item count, pairing key i with settings
        // index i - 1. As a result, a slot beyond the current count is still compared and written.
        Map<Integer, ShortcutItem> data = menuStore.loadSettingItems();
        for (int i = 1; i <= data.size(); i++) {
            ShortcutItem old = data.get(i);
            ShortcutItem now = settings.get(i - 1);
            if (!ShortcutItem.isSameItem(old, now)) {
                menuStore.saveSettingItem(i, now.getType(), now.getValue());
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                addItem();
                break;
            case R.id.btn_sub:
                removeItem();
                break;
        }
    }

    private void addItem() {
        int n = menuStore.getSettingItemSize();
        // The count is capped at 6. The new empty slot fills index n - 1, appended only when the
        // list is shorter, then saved.
        if (n >= 6) return;
        n++;
        // Example: going from 5 to 6 makes updateCount disable the add button.
        updateCount(n);
        menuStore.setSettingItemSize(n);

        ShortcutItem item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
        if (settings.size() < n) settings.add(item); else settings.set(n - 1, item);
        menuView.setKeySettingsList(settings);
        saveSettings();
    }

    /**
     * Nothing happens when the count is already 0. After the decrement n indexes the last visible
     * slot, which is blanked in place and saved before the count shrinks.
     */
    private void removeItem() {
        int n = menuStore.getSettingItemSize();
        if (n < 1) return;
        n--;
        updateCount(n);

        ShortcutItem item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
        // Example: from a count of 2, n becomes 1 and settings[1], stored under key 2, is blanked.
        settings.set(n, item);
        saveSettings();
        menuStore.setSettingItemSize(n);
        menuView.setKeySettingsList(settings);
    }
}
