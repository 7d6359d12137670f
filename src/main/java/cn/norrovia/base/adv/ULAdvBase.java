package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.norrovia.base.Log2;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventBus;
import cn.norrovia.utils.JsonUtils;

/**
 * An ad module: starts its ad SDK, holds its ads by ad id and answers the game's show events
 * ({"advId": …}, with "close": true to close the ad).
 */
public abstract class ULAdvBase {
    private final Map<String, ULAdvObjectBase> advs = new LinkedHashMap<>();
    /** Null until the SDK's start has answered. */
    private Boolean initSuccess;
    private final List<Runnable> afterInit = new ArrayList<>();

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract JsonObject parseAdvConfig(JsonObject adv);

    public abstract String getAdvName(String adId);

    public abstract String getAdvKey(String adId);

    /** Hands an ad's state (loaded, shown, clicked, closed, failures) to the game. */
    public abstract void sendShowAdvCallBack(String params);

    public abstract void registerEvents();

    public ULAdvObjectBase getAdv(String advId) {
        return advs.get(advId);
    }

    public void addAdv(ULAdvObjectBase adv) {
        adv.module = this;
        advs.put(adv.getAdvId(), adv);
    }

    public boolean isInitSuccess() {
        return Boolean.TRUE.equals(initSuccess);
    }

    /** The SDK's start has answered; what waited for it runs now. */
    public void onInitFinished(boolean success) {
        Log2.info(getClass().getSimpleName(), "onInitFinished:" + success);
        initSuccess = success;
        for (Runnable run : new ArrayList<>(afterInit)) {
            run.run();
        }
        afterInit.clear();
    }

    /** Shows the splash ad once the SDK's start has answered; a failed start fails the show. */
    public void showSplash(final ULAdvObjectBase adv, final JsonObject params) {
        addAdv(adv);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (!isInitSuccess()) {
                    adv.showFail("adv module init failed", adv.getAdvId());
                    return;
                }
                adv.initAdv();
                adv.loadAdv();
                adv.showAdv(params);
            }
        };
        if (initSuccess == null) {
            afterInit.add(show);
        } else {
            show.run();
        }
    }

    /** Registers the show event prefix + type of each ad type that the module answers. */
    public void about(String prefix, String... types) {
        for (final String type : types) {
            ULEventBus.getInstance().addListener(prefix + type, 0, new ULEvent.EventListener() {
                @Override
                public void onEvent(ULEvent event) {
                    event.markHandled();
                    onShowEvent(type, event.data instanceof JsonObject ? (JsonObject) event.data : new JsonObject());
                }
            });
        }
    }

    private void onShowEvent(String type, JsonObject params) {
        ULAdvObjectBase adv = advs.get(JsonUtils.getString(params, "advId", ""));
        if (adv == null || !adv.getAdvType().equalsIgnoreCase(type) || !isInitSuccess()) {
            ULAdvUtil.sendResult(params, 0, "no " + type + " adv ready for " + params);
            return;
        }
        adv.showParams = params;
        if (JsonUtils.getBoolean(params, "close", false)) {
            adv.closeAdv(params);
        } else {
            adv.initAdv();
            adv.showAdv(params);
        }
    }
}
