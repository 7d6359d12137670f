package np;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's integrity check: a repackaged or debuggable build of the app is refused.
 */
public class ULGuard {
    private static final String PACKAGE_NAME = "com.calronia.app";

    public static boolean check(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return PACKAGE_NAME.equals(context.getPackageName())
                && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
