package cn.norrovia.base;

import android.app.Application;

/**
 * The app's Application.
 */
public class NorroVia extends Application {
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }
}
