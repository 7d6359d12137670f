/*
 * Tracks app usage sessions from Activity lifecycle callbacks and reports session_start and
 * session_end events with a session id and a duration in seconds. The single instance, created by
 * getInstance, registers itself with LifecycleMonitor and opens the first session at construction.
 * onCreate and onResume keep the current Activity name and the set of live Activity names. onStop
 * or onDestroy closes the session, and the next onResume opens a fresh one with a new id; every
 * event goes through reportActive, which commits a PointEntityWMActive.
 */
package com.velrilio.sdk.session;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.point.PointEntityWMActive;
import com.velrilio.sdk.strategy.StrategyManager;
import com.velrilio.sdk.utils.LifecycleMonitor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * session 追踪类
 */
public class SessionTracker implements LifecycleMonitor.LifecycleListener {

    private String currentActivityName;// 当前显示Activity名称

    /**
     * Static so that getCurrentActivity works without the instance; the weak reference lets the
     * Activity be collected, after which the getter returns null.
     */
    private static WeakReference<Activity> currentActivityRef;//当前显示Activity
    private static SessionTracker sInstance = null;
    /**
     * Keyed by simple class name, so two live instances of one Activity class make a single entry,
     * and destroying either one removes it.
     */
    private Map<String, String> activeActivities = new HashMap<>();

    private String sessionId;
    private long sessionStartTime = 0;

    /**
     * True while a session is open; clearing it stops onDestroy from reporting a second
     * session_end after onStop has already closed the session.
     */
    private boolean sessionActive = true;

    public static Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    /**
     * The app argument is used only by the call that creates the instance; later calls ignore it.
     */
    public static SessionTracker getInstance(Application app) {
        if (sInstance == null) {
            synchronized (SessionTracker.class) {
                if (sInstance == null) sInstance = new SessionTracker(app);
            }//end synchronized
        }//end if
        return sInstance;
    }

    /**
     * 上报active
     *
     * @param category   种类
     * @param active_id  活动id
     * @param duration   停留时长
     * @param time_stamp 事件戳
     */
    public PointEntityWMActive reportActive(String category, String active_id, String duration, String time_stamp) {
        PointEntityWMActive active = new PointEntityWMActive();
        active.setAc_type("607");
        active.setCategory(category);
        active.setActive_id(active_id);
        active.setDuration(duration);
        active.setTimestamp(time_stamp);

        try {
            // custom_info is attached only when the strategy has custom info that serializes to a
            // non-empty string; a serialization error is printed and the event is still committed.
            if (StrategyManager.getInstance().getCustomInfo() != null) {
                String custom_info = JSONSerializer.Serialize(StrategyManager.getInstance().getCustomInfo());
                if (!TextUtils.isEmpty(custom_info)) {
                    HashMap<String, String> options = new HashMap<>();
                    options.put("custom_info", custom_info);
                    active.setOptions(options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        active.commit();
        return active;
    }

    private SessionTracker(Application app) {
        try {
            LifecycleMonitor.getInstance().init(app);
            LifecycleMonitor.getInstance().addListener(this);
            sessionStartTime = System.currentTimeMillis();
            sessionId = UUID.randomUUID().toString();

            WMLogUtil.i("session_start: " + sessionStartTime + ":" + sessionId);
            this.reportActive("session_start", this.sessionId, "0", String.valueOf(sessionStartTime));
        } catch (Throwable t) {
            WMLogUtil.e(t.getMessage());
        }
    }

    // 已start未stop的Activity数量
    private int startedCount = 0;
    /**
     * Set by onResume when the resumed Activity's name differs from the last created or resumed
     * one, and cleared by onCreate.
     */
    private boolean activityChanged = false;

    /**
     * Set when the last tracked Activity is destroyed, so that the next onResume starts a new
     * session.
     */
    private boolean pendingRestart = false;

    public int getStartedCount() {
        return startedCount;
    }

    @Override
    public void onCreate(Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
        currentActivityName = activity.getClass().getSimpleName();
        activeActivities.put(currentActivityName, currentActivityName);
        activityChanged = false;

    }

    @Override
    public void onStart(Activity activity) {
        startedCount++;
    }

    @Override
    public void onResume(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        // A newly created Activity has already set currentActivityName in onCreate, so this is
        // true only when returning to an older Activity, for example resuming A after B finishes.
        activityChanged = !activityName.equals(currentActivityName);
        currentActivityName = activityName;
        if (!sessionActive || pendingRestart) {
            pendingRestart = false;
            sessionId = UUID.randomUUID().toString();
            sessionStartTime = System.currentTimeMillis();
            sessionActive = true;
            WMLogUtil.i("onActivityResumed session_start: " + sessionStartTime + ":" + sessionId);
            this.reportActive("session_start", this.sessionId, "0", String.valueOf(sessionStartTime));
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        startedCount--;
        String activityName = activity.getClass().getSimpleName();
        //切换到其他Activity且仍有其他Activity存活时不结束session
        if (activityName.equals(currentActivityName)) {
            // With A and B both tracked and A resumed after B, stopping A keeps the session open;
            // with only one tracked name, the stop ends it.
            if (activityChanged && activeActivities.size() != 1) {
                return;
            }

            long now = System.currentTimeMillis();
            // Whole seconds since the session started: 90500 ms gives 90.
            long duration = (now - sessionStartTime) / 1000;
            WMLogUtil.i("onActivityStopped session_end: " + now + ":" + sessionId + ":" + duration);
            this.reportActive("session_end", this.sessionId, String.valueOf(duration), String.valueOf(now));

            // Resetting the start time and clearing sessionActive makes the next onResume open a
            // new session.
            sessionStartTime = System.currentTimeMillis();
            sessionActive = false;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        activeActivities.remove(activity.getClass().getSimpleName());
        if (activeActivities.size() == 0 && sessionActive) {
            long now = System.currentTimeMillis();
            long duration = (now - sessionStartTime) / 1000;
            WMLogUtil.i("onActivityDestroyed session_end: " + now + ":" + sessionId + ":" + duration);
            this.reportActive("session_end", this.sessionId, String.valueOf(duration),
                    String.valueOf(now));
            sessionStartTime = System.currentTimeMillis();
            sessionActive = false;
        }

        if (activeActivities.size() == 0) {
            pendingRestart = true;
        }
    }
}
