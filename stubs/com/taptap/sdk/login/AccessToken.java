package com.taptap.sdk.login;

/**
 * Stand-in for TapTap's access token (outside code): the key id and MAC key of a login.
 */
public class AccessToken {
    private final String kid;
    private final String macKey;

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }
}
