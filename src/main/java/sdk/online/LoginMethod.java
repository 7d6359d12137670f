package sdk.online;

import com.eclipsesource.json.JsonObject;

/**
 * A channel's way of logging in: it fetches the credential that the online server logs in with.
 */
public abstract class LoginMethod {
    private final String name;
    private final String displayName;
    private final String channel;

    public LoginMethod(String name, String displayName, String channel) {
        this.name = name;
        this.displayName = displayName;
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public JsonObject toJson() {
        return new JsonObject().add("name", name).add("displayName", displayName).add("channel", channel);
    }

    public abstract void fetchCredential(ResultCallback<LoginCredential> callback);
}
