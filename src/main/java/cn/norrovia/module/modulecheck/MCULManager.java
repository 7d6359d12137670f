package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventBus;
import ui.modulecheck.ModuleLayoutFactory;

/**
 * The module-check overlay over the game activity: its root layout holds the default page (in
 * containerView) and the debug panels opened on top of it. The game opens it by posting the
 * "eventOpenModuleCheck" event.
 */
public class MCULManager {
    public static final String EVENT_OPEN = "eventOpenModuleCheck";

    private static FrameLayout rootLayout;
    public static ScrollView containerView;
    private static boolean registered;

    /** Lets the game open the overlay. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        ULEventBus.getInstance().addListener(EVENT_OPEN, 0, new ULEvent.EventListener() {
            @Override
            public void onEvent(ULEvent event) {
                event.markHandled();
                open(NorroViaManager.getGameActivity());
            }
        });
    }

    public static void open(Activity activity) {
        if (rootLayout != null && rootLayout.getContext() == activity && rootLayout.getParent() != null) {
            return;
        }
        rootLayout = ModuleLayoutFactory.createOverlayLayout(activity);
        containerView = ModuleLayoutFactory.createScrollView(activity);
        containerView.addView(new MCULDefaultLayout().createView(activity));
        rootLayout.addView(containerView);
        activity.addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static FrameLayout getRootLayout() {
        return rootLayout;
    }

    public static void close() {
        if (rootLayout != null && rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
    }
}
