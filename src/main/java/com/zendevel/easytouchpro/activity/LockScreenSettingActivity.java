package com.zendevel.easytouchpro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.utils.AppSettingsManager;

/**
 * Settings opened from the charging screen: whether that screen is shown at all.
 */
public class LockScreenSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_setting);
        final AppSettingsManager settings = AppSettingsManager.getInstance(this);
        Switch showChargingSwitch = findViewById(R.id.switch_show_charging);
        // The state is set before the listener, so loading it writes nothing back.
        showChargingSwitch.setChecked(settings.isShowBatteryCharging());
        showChargingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setShowBatteryCharging(isChecked);
            }
        });
    }
}
