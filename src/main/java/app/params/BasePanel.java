package app.params;

import android.app.Activity;
import android.view.View;

import cn.norrovia.module.modulecheck.MCULManager;

/**
 * A debug panel of the module-check overlay. The overlay opens a panel with createView, which by
 * default builds it with buildView.
 */
public abstract class BasePanel {
    public View createView(Activity activity) {
        return buildView(activity);
    }

    public View buildView(Activity activity) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " builds with createView");
    }

    /** Takes the panel's view off the overlay. */
    public void closePage(View view) {
        MCULManager.getRootLayout().removeView(view);
    }
}
