/*
 * Holds one boolean flag in a lazily created, process-wide instance. getInstance is synchronized
 * so that concurrent first calls still share one object, and setActive overwrites the flag on each
 * call.
 */
package manager;

import android.content.Context;

/**
 * Records whether the charging screen is up.
 */
public class ChargeServiceManager {
    private static ChargeServiceManager instance = null;
    private boolean active;

    public static synchronized ChargeServiceManager getInstance(Context context) {
        if (instance == null)
            instance = new ChargeServiceManager();
        return instance;
    }

    private ChargeServiceManager() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
