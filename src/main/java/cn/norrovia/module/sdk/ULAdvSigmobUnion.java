/*
 * Sets up the WindMillAd SDK as an ad module and holds a shared ULSigmobAdvClient for the module's
 * ad objects. onInitModule registers events, creates the client, reads the app id and WeChat app
 * id from config, and sets the adult, personalized-ad and WeChat options. It then starts the SDK
 * with a controller that supplies the OAID. The init listener logs and reports the outcome and
 * calls onInitFinished with true or false. The config parse and name lookups return null, and
 * dispose does nothing.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULSigmobAdvClient;
import cn.norrovia.base.Log2;
import cn.norrovia.events.ULEventBus;
import cn.norrovia.utils.ULOAID;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;

import report.AdEventReporter;

public class ULAdvSigmobUnion extends ULAdvBase {

    public static final String tag = "ULAdvSigmobUnion";
    /**
     * Static and replaced on every onInitModule call, so getSigmobClient returns null until the
     * first init.
     */
    public static ULSigmobAdvClient sigmobClient;

    /**
     * Gives log and report text that tolerates null; a null error yields a fixed fallback message.
     */
    public static String errorToString(WindMillError error) {
        if (null != error) {
            return error.toString();
        }
        return "未知错误";
    }

    public static ULSigmobAdvClient getSigmobClient() {
        return ULAdvSigmobUnion.sigmobClient;
    }

    public static String getTag() {
        return tag;
    }

    @Override
    public void onInitModule() {
        Log2.info(tag, "onInitModule!");
        registerEvents();
        // The client is created before startWithAppId, so it exists while init is pending and also
        // when init fails.
        createSigmobClient();
        final String appId = ULTool.getConfigString("s_sdk_adv_sigmob_union_appid", "");
        String wechatAppId = ULTool.getConfigString("s_sdk_adv_sigmob_union_wechat_appid", "");
        // All three SDK options are applied before startWithAppId so they are in place when the
        // SDK starts.
        WindMillAd.sharedAds().setAdult(true);

        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(true);  // 设置是否接受个性化广告
        WindMillAd.sharedAds().setWxOpenAppId(wechatAppId);
        WMAdConfig options = new WMAdConfig.Builder()
                .customController(new WMCustomController() {
                    @Override
                    public String getDevOaid() {
                        // Called by the SDK whenever it needs the device OAID; the value comes
                        // from ULOAID.
                        return ULOAID.getOAID();//获取 OAID
                    }
                })
                .build();
        WindMillAd.sharedAds().startWithAppId(NorroVia.getApplication(), appId, options, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                Log2.info(tag, "onInitSuccess");
                AdEventReporter.getInstance().report(tag, appId, "onInitSuccess");
                onInitFinished(true);
            }

            @Override
            public void onInitFailed(int errorCode, String message) {
                // Code and message go into both the log and AdEventReporter. For example, code 1
                // with message "x" gives onInitFailed:code=1,msg=x.
                String msg = String.format("onInitFailed:code=%d,msg=%s", errorCode, message);
                Log2.info(tag, msg);
                AdEventReporter.getInstance().report(tag, appId, msg);
                onInitFinished(false);
            }
        });
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public JsonObject parseAdvConfig(JsonObject adv) {
        return null;
    }

    @Override
    public String getAdvName(String adId) {
        return null;
    }

    @Override
    public String getAdvKey(String adId) {
        return null;
    }

    @Override
    public void sendShowAdvCallBack(String params) {
        // Show results are posted on ULEventBus under this module's own event name.
        ULEventBus.getInstance().post("eventShowSigmobUnionAdvCallBack", params);
    }

    @Override
    public void registerEvents() {
        // Passes this module's event name and the ad kinds it handles to the inherited about
        // method.
        about("eventShowSigmob", "Inter", "Video", "Banner", "NativeEmbed", "NativeInter", "NativeBanner");
    }

    private void createSigmobClient() {
        sigmobClient = new ULSigmobAdvClient();
    }
}
