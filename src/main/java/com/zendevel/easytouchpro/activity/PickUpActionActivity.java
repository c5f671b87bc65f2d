/*
 * Builds a list of ShortcutItems whose contents depend on the "favor_position" extra, shows each
 * as a text row with a scaled icon, and acts on the tapped row. In slot mode the pick is written
 * to preferences under keys suffixed with the slot number, and the service is asked to reload its
 * panel. In editor mode the pick goes back to the caller as the activity result. Back in slot mode
 * sends the same reload, so the running menu returns whether or not something was picked.
 */
package com.zendevel.easytouchpro.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.AppUtils;
import com.zendevel.easytouchpro.utils.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a shortcut. For a menu editor it lists the catalogue's actions, plus the
 * panel commands 17 and 18 when "main_fragment" is true, and returns the pick as "type" and
 * "data". For a favourites slot ("favor_position", 1 to 9) it lists the launchable apps, saves the
 * pick into that slot and reloads the running menu, as Back does without a pick.
 */
public class PickUpActionActivity extends ListActivity {

    /**
     * Catalogue ids offered to the editors, all as type 2; 0, 14, 17, 18, 19, 25 and 26 are left
     * out of this list.
     */
    private static final int[] ACTIONS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 20, 21, 22, 23, 24};
    /**
     * Zero when the extra is absent, which selects editor mode; any positive value is a favourites
     * slot.
     */
    private int favorPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favorPosition = getIntent().getIntExtra("favor_position", 0);
        List<ShortcutItem> items = new ArrayList<ShortcutItem>();
        if (favorPosition > 0) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // Each launcher activity becomes a type 1 item whose value is "package:activity", the
            // form ShortcutItem later splits on ":" to load and launch it.
            for (ResolveInfo info : getPackageManager().queryIntentActivities(launcher, 0)) {
                items.add(ShortcutItem.createItem(this, 1, info.activityInfo.packageName + ":" + info.activityInfo.name));
            }
        } else {
            for (int id : ACTIONS) {
                items.add(ShortcutItem.createItem(this, 2, String.valueOf(id)));
            }
            if (getIntent().getBooleanExtra("main_fragment", false)) {
                // Panel commands are type 3, so performAction ignores them and the menu itself
                // handles them.
                items.add(ShortcutItem.createItem(this, 3, String.valueOf(17)));
                items.add(ShortcutItem.createItem(this, 3, String.valueOf(18)));
            }
        }
        // simple_list_item_1 has a TextView as its root, which is why the row returned by super
        // can be cast to TextView.
        setListAdapter(new ArrayAdapter<ShortcutItem>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                ShortcutItem item = getItem(position);
                // setCompoundDrawables draws with the bounds as given, so the icon is sized here
                // to a 40 dp square; without bounds it would not show.
                int size = AppUtils.dpToPx(40, getContext());
                Drawable icon = item.getIcon();
                icon.setBounds(0, 0, size, size);
                row.setText(item.getLabel());
                row.setCompoundDrawables(icon, null, null, null);
                // Gap between icon and text is a quarter of the icon size, for example 30 px for a
                // 120 px icon.
                row.setCompoundDrawablePadding(size / 4);
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ShortcutItem item = (ShortcutItem) l.getItemAtPosition(position);
        if (favorPosition > 0) {
            PreferenceHelper preferences = PreferenceHelper.getInstance(this);
            // Keys carry the slot number, so slot 3 writes "favor_item_type3" and
            // "favor_item_data3", overwriting whatever that slot held.
            preferences.putInt("favor_item_type" + favorPosition, item.getType());
            preferences.putString("favor_item_data" + favorPosition, item.getValue());
            // The running menu only picks up the new favourite after this reload action reaches
            // the service.
            startService(new Intent(this, MainAppService.class)
                    .setAction("com.zendevel.easytouchpro.assistive_reloadpanel_action"));
        } else {
            // The caller reads "type" and "data" to store the chosen item in its own slot.
            setResult(RESULT_OK, new Intent().putExtra("type", item.getType()).putExtra("data", item.getValue()));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Left without a pick, a favourites slot still brings the running menu back.
        if (favorPosition > 0) {
            startService(new Intent(this, MainAppService.class)
                    .setAction("com.zendevel.easytouchpro.assistive_reloadpanel_action"));
        }
        // The default Back finishes without setting a result, so an editor caller sees a cancelled
        // result.
        super.onBackPressed();
    }
}
