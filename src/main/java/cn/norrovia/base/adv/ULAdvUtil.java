package cn.norrovia.base.adv;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import cn.norrovia.base.NorroViaManager;

/** The ad kinds, and the answers that go back to the game's ad requests. */
public class ULAdvUtil {
    public enum ULAdvType {
        banner, splash
    }

    /** Answers the game's request: its params with a code (1 done, 0 failed) and a message. */
    public static void sendResult(JsonValue params, int code, String msg) {
        NorroViaManager.JsonRpcCall("/c/advResult", result(params, code, msg));
    }

    public static void reportNativeLoadResult(JsonObject params, String advId, int code, String msg, JsonObject adInfo) {
        NorroViaManager.JsonRpcCall("/c/nativeAdvLoadResult", result(params, code, msg).add("advId", advId).add("adInfo", adInfo));
    }

    public static void reportClickResult(JsonObject params, int code, String msg) {
        NorroViaManager.JsonRpcCall("/c/nativeAdvClickResult", result(params, code, msg));
    }

    private static JsonObject result(JsonValue params, int code, String msg) {
        return new JsonObject().add("code", code).add("msg", msg).add("params", params == null ? Json.NULL : params);
    }
}
