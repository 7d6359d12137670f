/*
 * Holds the online login's outcome. Every field is fixed at construction except ogUserId, which
 * setOgUserId can replace later.
 */
package sdk.online;

import com.eclipsesource.json.JsonArray;

/** The online login: the player's ids, the channel and the game servers. */
public class LoginResult {
    private final String openId;
    private String ogUserId;
    private final String userLoginKey;
    private final String channel;
    private final JsonArray serverList;

    public LoginResult(String openId, String ogUserId, String userLoginKey, String channel, JsonArray serverList) {
        this.openId = openId;
        this.ogUserId = ogUserId;
        this.userLoginKey = userLoginKey;
        this.channel = channel;
        this.serverList = serverList;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOgUserId() {
        return ogUserId;
    }

    public void setOgUserId(String ogUserId) {
        this.ogUserId = ogUserId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns the held array itself, so changes made through it are seen by every holder of this
     * result.
     */
    public JsonArray getServerList() {
        return serverList;
    }
}
