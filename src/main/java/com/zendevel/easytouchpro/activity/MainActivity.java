package com.zendevel.easytouchpro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.activity.menu.MainMenuFragment;
import com.zendevel.easytouchpro.activity.menu.SettingMenuFragment;
import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

/**
 * Launcher screen: switches the touch dot service on and off and hosts the two menu editors, one
 * at a time, in a single container.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final int REQUEST_OVERLAY_PERMISSION = 1;

    private AppSettingsManager settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = AppSettingsManager.getInstance(this);

        Switch assistiveSwitch = findViewById(R.id.switch_assistive);
        assistiveSwitch.setChecked(settings.isAssistiveEnabled());
        assistiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startAssistive();
                } else {
                    sendServiceAction("com.zendevel.easytouchpro.assistive_stop_action");
                }
            }
        });
        findViewById(R.id.btn_main_menu).setOnClickListener(this);
        findViewById(R.id.btn_device_menu).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);

        if (savedInstanceState == null) {
            showEditor(new MainMenuFragment());
        }
        if (settings.isAssistiveEnabled()) {
            startAssistive();
        }
    }

    /**
     * Without the draw-over-apps permission the user is sent to grant it, and the service is not
     * started here: onActivityResult starts it when the user comes back with the permission.
     */
    private void startAssistive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
            return;
        }
        sendServiceAction("com.zendevel.easytouchpro.assistive_start_action");
    }

    /**
     * The grant screen gives no result of its own, so the permission is checked again. Without it
     * the switch goes back off, as if the user had turned it off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OVERLAY_PERMISSION) {
            return;
        }
        if (Settings.canDrawOverlays(this)) {
            sendServiceAction("com.zendevel.easytouchpro.assistive_start_action");
        } else {
            ((Switch) findViewById(R.id.switch_assistive)).setChecked(false);
        }
    }

    private void sendServiceAction(String action) {
        startService(new Intent(this, MainAppService.class).setAction(action));
    }

    private void showEditor(Fragment editor) {
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, editor).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_main_menu:
                showEditor(new MainMenuFragment());
                break;
            case R.id.btn_device_menu:
                showEditor(new SettingMenuFragment());
                break;
            case R.id.btn_reset:
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.menu_container);
                if (shown instanceof MainMenuFragment) {
                    ((MainMenuFragment) shown).reset();
                } else if (shown instanceof SettingMenuFragment) {
                    ((SettingMenuFragment) shown).reset();
                }
                break;
        }
    }
}
