/*
 * Builds the two JSON bodies the online SDK sends: the login request and the purchase event for
 * the statistics.
 */
package sdk.online;

import com.eclipsesource.json.JsonObject;

public class RequestBuilder {
    /** The online server's login request. */
    public static JsonObject buildLoginRequest(String token, String channel, String gameId, String cv, int moreServerSwitch) {
        // moreServerSwitch is sent as a number under the key "moreServer"; the other values are
        // added as given.
        return new JsonObject()
                .add("token", token)
                .add("channel", channel)
                .add("gameId", gameId)
                .add("cv", cv)
                .add("moreServer", moreServerSwitch);
    }

    /** A "buyAction" event for ULAccountTask.reportEvent, keyed by the pay point. */
    public static JsonObject buildEvent(String state, String payId, String orderId, String channel, String price,
                                        String openId, String payCode, String extra) {
        // The pay point id becomes the event key, so the statistics group buyAction events by pay
        // point, the same way AdEventReporter's joined parts group ad events.
        return new JsonObject()
                .add("event", "buyAction")
                .add("key", payId)
                .add("state", state)
                .add("orderId", orderId)
                .add("channel", channel)
                .add("price", price)
                .add("openId", openId)
                .add("payCode", payCode)
                .add("extra", extra);
    }
}
