/*
 * Sets a static field named instance to null, by reflection, on each listed class, so each test
 * builds its singletons afresh against its own Robolectric application. Every listed class must
 * declare that field, or reset throws.
 */
package com.zendevel.easytouchpro;

import java.lang.reflect.Field;

/** Clears the app's static singletons, which outlive one Robolectric test's application. */
public final class Singletons {
    private static final String[] HOLDERS = {
            "com.zendevel.easytouchpro.utils.AppSettingsManager",
            "com.zendevel.easytouchpro.view.TouchDotController",
            "com.zendevel.easytouchpro.utils.preferences.PreferenceHelper",
            "com.zendevel.easytouchpro.service.MyAccessibilityService",
            "manager.ChargeServiceManager"};

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String name : HOLDERS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
