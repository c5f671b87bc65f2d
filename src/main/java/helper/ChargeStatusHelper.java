package helper;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while the charging screen exists.
 */
public class ChargeStatusHelper {
    private Activity activity;

    public ChargeStatusHelper(Activity activity) {
        this.activity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Lets the screen turn off again.
     */
    public void release() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
