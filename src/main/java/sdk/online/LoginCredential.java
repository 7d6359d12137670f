package sdk.online;

/** What a login method hands to the online server to log in: the channel's token. */
public class LoginCredential {
    private final String token;

    public LoginCredential(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
