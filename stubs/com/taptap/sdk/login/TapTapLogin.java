package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for TapTap's sign-in (a sign-in service, not rebuilt): the login succeeds with an
 * account made from the request (the app and the scopes asked for) unless a test's own call sets
 * {@link #nextOutcome} to cancel or fail it. It answers on the main thread.
 */
public class TapTapLogin {
    public enum Outcome {SUCCESS, CANCEL, FAIL}

    /** The outcome of the next logins; only a test sets it. */
    public static volatile Outcome nextOutcome = Outcome.SUCCESS;
    /** The signed-in account; a test may clear it to sign out. */
    public static volatile TapTapAccount currentAccount;

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void loginWithScopes(final Activity activity, final String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        final Outcome outcome = nextOutcome;
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (outcome) {
                case CANCEL:
                    callback.onCancel();
                    break;
                case FAIL:
                    callback.onFail(new TapTapException(-1, "login failed"));
                    break;
                default:
                    String seed = activity.getPackageName() + Arrays.toString(scopes);
                    String openId = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
                    currentAccount = new TapTapAccount(openId, "union-" + openId, "TapTap玩家", "https://avatar.invalid/" + openId,
                            new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
                    callback.onSuccess(currentAccount);
            }
        });
    }
}
