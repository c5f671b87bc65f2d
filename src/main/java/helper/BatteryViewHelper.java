package helper;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Fades the labels of an attached layout down and back up, one after another, while resumed.
 */
public class BatteryViewHelper {
    private Context context;
    private LinearLayout labelsLayout;

    public BatteryViewHelper(Context context) {
        this.context = context;
    }

    /**
     * The fade starts on the next resume.
     */
    public void attach(LinearLayout layout) {
        labelsLayout = layout;
    }

    public void resume() {
        if (labelsLayout == null) return;
        int duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        for (int i = 0; i < labelsLayout.getChildCount(); i++) {
            // A view animation leaves the labels' own alpha alone, which the charging screen sets.
            Animation fade = new AlphaAnimation(1.0f, 0.3f);
            fade.setDuration(duration);
            fade.setStartOffset(i * duration / 2);
            fade.setRepeatCount(Animation.INFINITE);
            fade.setRepeatMode(Animation.REVERSE);
            labelsLayout.getChildAt(i).startAnimation(fade);
        }
    }

    public void pause() {
        if (labelsLayout == null) return;
        for (int i = 0; i < labelsLayout.getChildCount(); i++) {
            labelsLayout.getChildAt(i).clearAnimation();
        }
    }

    public void release() {
        pause();
        labelsLayout = null;
    }
}
