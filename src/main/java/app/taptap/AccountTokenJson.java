/*
 * Copies the kid and mac_key fields of a TapTap account's access token into a new JSON object;
 * other token fields are left out.
 */
package app.taptap;

import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

public class AccountTokenJson {
    public static JsonObject toJson(TapTapAccount account) {
        AccessToken token = account.getAccessToken();
        JsonObject data = new JsonObject();
        data.set("kid", token.getKid());
        data.set("mac_key", token.getMacKey());

        return data;
    }
}
