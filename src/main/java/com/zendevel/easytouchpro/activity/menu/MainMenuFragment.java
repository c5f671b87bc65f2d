/*
 * Lets the user edit the floating menu's main panel, which holds up to six shortcut slots whose
 * count and contents persist through AppSettingsManager. onCreateView calls init first, then
 * loadActions copies the stored slots, keyed from 1, into the zero-based actions list that
 * MenuView draws. A tap opens PickUpActionActivity with the slot position as request code, and
 * onActivityResult writes the pick back into that slot. A long tap blanks the slot. Every edit
 * redraws the view and calls saveActions, while the add and remove buttons change the stored slot
 * count between 0 and 6.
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

public class MainMenuFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MainMenuFragment";
    /**
     * Application context taken in onAttach, used for intents, new items and string lookups.
     */
    private Context context;
    private Activity activity;
    private AppSettingsManager menuStore;
    private MenuView menuView;
    private List<ShortcutItem> actions;
    private Button addButton,subButton;
    private TextView countText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // init must run before the lines below, because updateCount and loadActions read menuStore
        // and loadActions appends to the list that init creates.
        init();
        View contentView = inflater.inflate(R.layout.fragment_float_menu_main, container, false);
        addButton = contentView.findViewById(R.id.btn_add);
        subButton = contentView.findViewById(R.id.btn_sub);
        countText = contentView.findViewById(R.id.txt_count_item);
        // This needs countText and both buttons, so it runs only after all three are found.
        updateCount(menuStore.getPanelItemSize());
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        menuView = contentView.findViewById(R.id.setting_touch_main_view);
        menuView.getChildAt(0).setBackgroundResource(R.drawable.transparent);
        menuView.setOnKeyClickListener(keyClickListener);
        loadActions();
        return contentView;
    }  

    /**
     * Restores the stored defaults with six slots. The list is cleared first because loadActions
     * appends to it, and without the clear the old slots would stay ahead of the reloaded ones.
     */
    public void reset() {
        actions.clear();
        menuStore.setDefaultMainItems();
        menuStore.setPanelItemSize(6);
        updateCount(6);
        loadActions();
    }

    /**
     * Positions passed here are zero-based indexes into actions.
     */
    private MenuView.OnKeyClickListener keyClickListener = new MenuView.OnKeyClickListener() {
        @Override
        public void onKeyClick(View v, int position, ShortcutItem item) {
            Intent intent = new Intent(context, PickUpActionActivity.class);
            intent.putExtra("main_fragment", true);
            // The slot position doubles as the request code, so onActivityResult knows which slot
            // to fill. The settings panel passes main_fragment as false where this panel passes
            // true.
            startActivityForResult(intent, position);
        }

        @Override
        public void onKeyLongClick(int position, ShortcutItem item) {
            // A blank slot is an item with an empty label, the new-item icon, type 0 and a null
            // value. Every place that empties a slot builds this same shape.
            ShortcutItem itemNew = new ShortcutItem(context, "", R.drawable.ic_action_new_black, 0, null);
            actions.set(position, itemNew);
            menuView.setKeyMainList(actions);
            saveActions();
        }
    };

    private void loadActions() {
        // Keys run from 1 to data.size(), so key i lands at list index i - 1. A null entry becomes
        // a blank slot, and a stored entry is rebuilt through createItem from its type and value.
        Map<Integer, ShortcutItem> data = menuStore.loadMainItems();
        for (int i = 1; i <= data.size(); i++) {
            ShortcutItem item = data.get(i);
            if (item == null) {
                item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
            } else {
                item = ShortcutItem.createItem(context, item.getType(), item.getValue());
            }
            actions.add(item);
        }
        menuView.setKeyMainList(actions);

    }
    private void init() {
        menuStore = AppSettingsManager.getInstance(context);
        actions = new ArrayList<ShortcutItem>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both the slot and the store untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A missing type extra reads as 0, which falls to the blank-slot branch below.
        int type = data.getIntExtra("type", 0);
        String value = data.getStringExtra("data");
        
        ShortcutItem item;
        if (type != 0) {
            item = ShortcutItem.createItem(context, type, value);
        } else {
            item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
        }
        // put the picked action into its slot
        actions.set(requestCode, item);
        menuView.setKeyMainList(actions);
        saveActions();
    }

    // stores only the slots that differ from the saved ones
    private void saveActions() {
        // The stored map is read fresh on each call, so the comparison is against what was last
        // written. For example, with a count of 4 and only actions[2] changed, only key 3 is
        // written.
        Map<Integer, ShortcutItem> data = menuStore.loadMainItems();
        for (int i = 1; i <= menuStore.getPanelItemSize(); i++) {
            ShortcutItem old = data.get(i);
            ShortcutItem now = actions.get(i - 1);
            if (!ShortcutItem.isSameItem(old, now)) {
                menuStore.saveMainItem(i, now.getType(), now.getValue());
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

    /**
     * Zero and one both take the singular string. Both buttons are first restored, then add is
     * dimmed to 0.2 and disabled at 6, or remove is dimmed and disabled at 0, so any count from 1
     * to 5 leaves both usable.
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

    private void addItem() {
        int n = menuStore.getPanelItemSize();
        // The count is capped at 6. The new empty slot fills index n - 1, appended only when the
        // list is shorter, before saving, so the larger save loop finds an entry for it.
        if (n >= 6) return;
        n++;
        updateCount(n);
        // Example: from 3, n becomes 4, the stored count becomes 4 and index 3 receives a blank
        // slot.
        menuStore.setPanelItemSize(n);

        ShortcutItem item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
        if (actions.size() < n) actions.add(item); else actions.set(n - 1, item);
        menuView.setKeyMainList(actions);
        saveActions();
    }

    /**
     * Below 1 there is nothing to remove. After the decrement n is the index of the last visible
     * slot: from 4, actions[3] (key 4) is blanked. The list length stays the same. It is saved
     * before the count shrinks, since the save loop stops at the count.
     */
    private void removeItem() {
        int n = menuStore.getPanelItemSize();
        if (n < 1) return;
        n--;
        updateCount(n);

        ShortcutItem item = new ShortcutItem(context, "" ,R.drawable.ic_action_new_black , 0, null);
        actions.set(n, item);
        saveActions();
        menuStore.setPanelItemSize(n);
        menuView.setKeyMainList(actions);
    }
}
