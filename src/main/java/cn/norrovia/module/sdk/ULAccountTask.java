package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.norrovia.base.Log2;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.HttpClient;

/**
 * Account-side requests to the game's SDK server.
 */
public class ULAccountTask {
    private static final String TAG = "ULAccountTask";

    public static void submitFeedback(String type, String title, String content) {
        JsonObject body = new JsonObject()
                .add("gameId", ULConfig.getGameId())
                .add("channelId", ULConfig.getChannelId())
                .add("type", type)
                .add("title", title)
                .add("content", content);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        String url = ULConfig.getSdkServerHost() + "/sdkserver/feedback";
        HttpClient.send(new HttpClient.Request(url, headers, body.toString().getBytes(StandardCharsets.UTF_8), HttpClient.Method.POST),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(JsonValue result) {
                        Log2.info(TAG, "submitFeedback:" + result);
                    }

                    @Override
                    public void onError(String error) {
                        Log2.error(TAG, "submitFeedback:" + error);
                    }
                });
    }
}
