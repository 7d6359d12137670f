/*
 * Shows a Sigmob native ad as a splash screen inside ULSplashActivity. loadAd prepares the shared
 * client and registers a native item factory for the unit and a click listener, and show then
 * requests the ad under a 3 s timeout. The timeout and the two load callbacks race through the
 * synchronized stopRequestTimer, so only the first of them to get true reports a failure or goes
 * on to inflate the ad. After a successful load, the ad's title, description and image fill a
 * layout chosen by screen orientation, and a 5 s countdown closes the splash, while the skip
 * button closes it 200 ms after a tap. Clicks arrive through the event bus and are reported with
 * the loaded params and ad info.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.Log2;
import cn.norrovia.base.adv.ULAdvUtil;
import cn.norrovia.base.adv.ULSigmobAdvClient;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventBus;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULResource;
import cn.norrovia.utils.ULTool;

import coil.Coil;
import coil.request.ImageRequest;

import com.eclipsesource.json.JsonObject;
import com.velrilio.sdk.natives.WMNativeAdData;

import report.AdEventReporter;
import adbase.AdItemSource;
import adbase.AdListener;
import adbase.AdViewFactory;
import adbase.NativeAdHolder;

import app.taptap.SigmobNativeItem;

import scheduler.TaskCallback;
import scheduler.TaskScheduler;
import task.ScheduledTask;
import task.TaskContext;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The native base class supplies the getTitle, getDesc, getImageUrl and getCtaText helpers that
 * read the ad data shown in the splash layout.
 */
public class ULAdvSigmobUnionNativeSplash extends ULAdvSigmobUnionNativeBase {

    public static final String LOG_TAG = "ULAdvSigmobNativeSplash";

    public TextView timeTextView;
    /**
     * Seconds left on the countdown shown in timeTextView; each tick lowers it by one, and both
     * the last tick and the skip button put it back to 5.
     */
    public int timeTextInit = 5;

    /**
     * Created by startRequestTimer and set to null only by stopRequestTimer, which is how the
     * timeout and the load callbacks tell whether the outcome has already been handled.
     */
    public Timer requestTimer;

    public TimerTask requestTimerTask;

    /**
     * Params passed back with a successful load; they are stored even when the splash activity is
     * gone, and the click listener reports clicks against them.
     */
    public JsonObject loadedData;
    /**
     * Built in inflateNativeAd from the title, description, image URL and call-to-action, and sent
     * with the shown, module-check and click reports.
     */
    public JsonObject adInfoJson;

    /**
     * Fetched in loadAd and used by show, so show needs loadAd to have run past its initialized
     * check first.
     */
    public ULSigmobAdvClient mULSigmobAdvClient;

    /**
     * These four start empty and are overwritten from the ad data in inflateNativeAd.
     */
    public String titleText = "";
    public String descText = "";
    public String imageUrl = "";
    public String targetText = "";

    /**
     * The third argument joins the class name and the id with an underscore, e.g. advId "a1" gives
     * "ULAdvSigmobUnionNativeSplash_a1".
     */
    public ULAdvSigmobUnionNativeSplash(String advId) {
        super(advId, ULAdvUtil.ULAdvType.splash.name(), String.format("%s%s%s", ULAdvSigmobUnionNativeSplash.class.getSimpleName(), "_", advId));
    }

    @Override
    public void loadAd() {
        //没有初始化成功，不能执行
        if (!initialized) return;
        //每个对象只能执行一次加载广告请求
        if (loadStarted) return;
        //开始加载
        loadStarted = true;
        loadState = 1;

        mULSigmobAdvClient = ULAdvSigmobUnion.getSigmobClient();
       // A factory is registered only when the client has no item for this unit yet, so the client
       // can build a SigmobNativeItem for it; an existing item is left as it is.
       AdItemSource adItemSource = mULSigmobAdvClient.getAdItem(getUnitId());
       if(adItemSource == null) {
           mULSigmobAdvClient.registerFactory(getUnitId(), new AdViewFactory() {
               @Override
               public AdItemSource create(Activity activity, String unitId, String slotId, AdListener adListener) {
                   return new SigmobNativeItem(activity, unitId, slotId, adListener);
               }
           });
       }

        // The listener is added once per object, because the loadStarted guard keeps this method
        // from running twice.
        registerClickListener();
    }

    @Override
    public void show(JsonObject params) {
        // The ad is requested and shown against the splash activity, so without it the show is
        // reported as failed and nothing is requested.
        if (ULSplashActivity.splashActivity == null) {
            Log2.error(LOG_TAG, "开屏activity载体已被释放，无法展示开屏广告");
            showFail("开屏activity载体已被释放，无法展示开屏广告", "开屏activity载体已被释放，无法展示开屏广告");
            return;


        }
        // The timer is started before the request. A running timer then means the load is still
        // awaited.
        startRequestTimer(params);
        AdEventReporter.getInstance().report(LOG_TAG, "showAdv", getPlacementId());

        mULSigmobAdvClient.loadNativeAd(ULSplashActivity.splashActivity, getUnitId(), getPlacementId(), params,new ULSigmobAdvClient.NativeLoadCallback(){

            @Override
            public void onLoadFailed(JsonObject params, String unitId, String placementId, String message) {
                Log2.error(LOG_TAG, "onLoadFailed:" + message);
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onLoadFailed", getPlacementId(), message);
                // A failure that arrives after the activity is gone leaves the timer running; the
                // timeout later stops it and, finding no activity, reports nothing either.
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // 如果定时任务内有回调时，取消定时
                if (stopRequestTimer()) {
                    Log2.debug(LOG_TAG, "定时任务内有回调，取消定时");
                    onLoadError(message);
                }
            }

            @Override
            public void onLoadSuccess(final JsonObject params,  String unitId, String title, NativeAdHolder ad) {
                Log2.info(LOG_TAG, "onLoadSuccess:" + title);
                loadedData = params;
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onLoadSuccess", getPlacementId());
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // 如果定时任务内有回调时，取消定时
                if (stopRequestTimer()) {
                    Log2.debug(LOG_TAG, "定时任务内有回调，取消定时");
                    // Marked as showing before inflation; dismissSplashDelayed clears it again.
                    setAdShowing(true);
                    inflateNativeAd(ULSplashActivity.splashActivity, ad,params);
                }
            }
        });
    }

    /**
     * 填充原生广告视图
     */
    public final void inflateNativeAd(Activity activity, NativeAdHolder nativeAd, JsonObject params) {
        // The holder's data must be a WMNativeAdData, or this cast throws ClassCastException.
        WMNativeAdData ad = (WMNativeAdData) nativeAd.getAdData();

        Log2.info(LOG_TAG, "title:" + ULAdvSigmobUnionNativeBase.getTitle(ad));
        Log2.info(LOG_TAG, "desc:" + ULAdvSigmobUnionNativeBase.getDesc(ad));
        Log2.info(LOG_TAG, "iconUrl:" + ad.getIconUrl());
        Log2.info(LOG_TAG, "adType:" + ad.getAdPatternType());
        Log2.info(LOG_TAG, "CTAText:" + ad.getCTAText());

        LayoutInflater nativeLayout = LayoutInflater.from(activity);

        // Only the exact value "landscape" selects the landscape layout; a missing or any other
        // value falls back to portrait.
        String screenOrientation = JsonUtils.getString(ULTool.getConfig(), "screen_orientation", "");
        String layoutName;
        if ("landscape".equals(screenOrientation)) {
            layoutName = "ul_native_splash_layout_landscape";
        } else {
            layoutName = "ul_native_splash_layout_portrait";
        }
        // The layout is inflated without a parent and then added to the holder's container, which
        // gives it its layout params.
        View backgroundView = nativeLayout.inflate(ULResource.getLayoutId(activity, layoutName),
                null);
        ViewGroup container = nativeAd.getContainer();
        container.addView(backgroundView);

        // 初始化各元素
        timeTextView = activity.findViewById(ULResource.getId(activity, "ul_native_time_text"));
        // The text starts at 5s, and the first tick, one second later, shows 4s.
        timeTextView.setText("5s");
        startCountdown();

        TextView skipTextView = activity.findViewById(ULResource.getId(activity, "ul_native_skip_text"));

        // 设置跳过按钮监听
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending countdown tick is cancelled so the countdown cannot also call
                // closeSplash after the skip; the counter starts from 5 again at the next show.
                TaskScheduler.getInstance().cancel("setTimeName");
                timeTextInit = 5;
                // 关闭开屏
                dismissSplashDelayed();
            }
        });

        // 展示内容
        RelativeLayout contentLayout = activity.findViewById(ULResource.getId(activity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);
        // 加载logo图片
        ImageView logoImageView = activity.findViewById(ULResource.getId(activity, "ul_native_logo_image"));
        imageUrl = ULAdvSigmobUnionNativeBase.getImageUrl(ad);
        Coil.imageLoader(activity).enqueue(new ImageRequest.Builder(activity)
                .data(imageUrl)
                .target(logoImageView).build());

        // 初始化各元素并赋值
        TextView titleTextView = activity.findViewById(ULResource.getId(activity, "ul_native_title"));
        titleText = ULAdvSigmobUnionNativeBase.getTitle(ad);
        titleTextView.setText(titleText);

        TextView descTextView = activity.findViewById(ULResource.getId(activity, "ul_native_desc"));
        descText = ULAdvSigmobUnionNativeBase.getDesc(ad);
        descTextView.setText(descText);

        // 设置跳转行为文案
        targetText = ULAdvSigmobUnionNativeBase.getCtaText(ad);

        // 通知activity广告展示成功
        ULSplashActivity.setAdShown(true);

        adInfoJson = new JsonObject();
        adInfoJson.set("title", titleText);
        adInfoJson.set("desc", descText);
        adInfoJson.set("url", imageUrl);
        adInfoJson.set("targetTitle", targetText);
        adInfoJson.set("adSource", "");

        Log2.info(LOG_TAG, adInfoJson.toString());

        // With isModuleCheck set, only the module check callback gets the ad info and the
        // load-result and shown reports are skipped, though the splash has already been marked
        // shown above.
        if (JsonUtils.getBoolean(params, "isModuleCheck", false)) {
            // 模块检查
            callbackModuleCheck(adInfoJson.toString());
        } else {
            // 正常请求流程
            // 回调加载成功
            ULAdvUtil.reportNativeLoadResult(params, getAdvId(), 1, "加载原生广告数据成功", adInfoJson);
            // 开始展示
            onShown(adInfoJson);
        }
    }

    /**
     * 启动定时器
     */
    public final void startRequestTimer(final JsonObject params) {
        Log2.info(LOG_TAG, "startSplashRequestTimer: 启动一个定时");
        requestTimer = new Timer();
        requestTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log2.info(LOG_TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                Activity activity = ULSplashActivity.splashActivity;
                // stopRequestTimer runs first, so the timer stops even when the activity is gone;
                // a false result means a load callback already won, and this run must do nothing.
                if (!stopRequestTimer() || activity == null) {
                    return;
                }
                // onLoadError is moved onto the UI thread because a TimerTask runs on the Timer's
                // own thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError("request time is too lang");
                    }
                });
            }
        };
        // The task first runs after 3000 ms, and that first run cancels the timer through
        // stopRequestTimer, so the 1 ms period does not lead to repeated reports.
        requestTimer.schedule(requestTimerTask, 3000L, 1L);
    }

    /**
     * Stops the request timer if it still runs. Only the first of the load callbacks and the
     * timeout gets true, so exactly one of them reports.
     */
    public final synchronized boolean stopRequestTimer() {
        // The null check and the clearing run under the object lock, so two callers on different
        // threads cannot both see a non-null timer.
        if (requestTimer == null) {
            return false;
        }
        requestTimer.cancel();
        requestTimerTask.cancel();
        requestTimer = null;
        requestTimerTask = null;
        return true;
    }

    /**
     * 延迟关闭开屏
     */
    public final void dismissSplashDelayed() {
        setAdShowing(false);
        // Cancelling the earlier task of the same name means repeated skip taps schedule only one
        // close, 200 ms after the last tap.
        TaskScheduler.getInstance().cancel("onNativeSplashAdDismissedDelay");
        ScheduledTask task = new ScheduledTask("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200L), new TaskCallback() {
            @Override
            public void onExecute(TaskContext context) {
                // 等待200ms再执行
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        closeSplash();
                    }
                });
            }
        });
        TaskScheduler.getInstance().add(task);
    }

    /**
     * 执行关闭开屏操作
     */
    public void closeSplash() {
        // Both the end of the countdown and the skip button's delayed close finish the splash
        // through this method.
        ULSplashActivity.finishSplash(true);
    }

    /**
     * Each call schedules one tick a second later, and a tick reschedules itself while the count
     * is above zero; from 5 the ticks show 4s, 3s, 2s, 1s and 0s, and the fifth tick, about 5 s
     * after inflation, resets the count to 5 and closes the splash if it is still active.
     */
    public final void startCountdown() {
        // Cancelling any pending tick of the same name keeps a single countdown running when this
        // is called again.
        TaskScheduler.getInstance().cancel("setTimeName");
        ScheduledTask task = new ScheduledTask("setTimeName", new Date(System.currentTimeMillis() + 1000L), new TaskCallback() {
            @Override
            public void onExecute(TaskContext context) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        timeTextInit--;
                        timeTextView.setText(timeTextInit + "s");
                        if (timeTextInit > 0) {
                            startCountdown();
                        } else {
                            timeTextInit = 5;
                            if (ULSplashActivity.isActive()) {
                                closeSplash();
                            }
                        }
                    }
                });
            }
        });
        TaskScheduler.getInstance().add(task);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRelease() {

    }

    private void registerClickListener() {
        // 监听点击事件
        ULEventBus.getInstance().addListener("eventOnSigmobNativeSplashClick", -1, new ULEvent.EventListener() {
            @Override
            public void onEvent(ULEvent event) {
                event.markHandled();
                Log2.info(LOG_TAG, "点击");
                ULAdvUtil.reportClickResult(loadedData, 1, "点击成功");
                reportClick(adInfoJson);
            }
        });
    }

}
