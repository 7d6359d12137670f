/*
 * Robolectric tests of the TapTap login channel: the user-info event answered to the game, the
 * credential handed to the online game, callers queued while a login runs, the dialogs and
 * restarts chosen by each compliance code, and the quit-or-retry dialog after a cancelled login.
 * The channel and its pending-callback queue are static, so each test clears them and the alert
 * dialogs first, and restores the login and compliance outcomes afterwards.
 */
package app.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventBus;
import sdk.online.LoginCredential;
import sdk.online.OnlineGameManager;
import sdk.online.ResultCallback;
import standin.GameActivity;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaptapLoginChannelTest {
    private TaptapLoginChannel channel;
    private GameActivity game;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startWithAFreshChannel() {
        game = TestSupport.startApp();
        channel = NorroViaManager.taptapLoginChannel;
        // The channel's flags are reset so no test inherits a verified or half-finished login.
        channel.realNameVerified = false;
        channel.complianceStarted = false;
        channel.loggingIn = false;
        TaptapLoginChannel.pendingLoginCallbacks.clear();
        ShadowAlertDialog.reset();
    }

    @After
    public void defaults() {
        TapTapLogin.nextOutcome = TapTapLogin.Outcome.SUCCESS;
        // 500 is the code under which these logins complete and the real name is marked verified.
        TapTapCompliance.nextCode = 500;
    }

    /**
     * Records "name:openId" on success and "name:fail" on failure into answers.
     */
    private ResultCallback<TapTapAccount> recorder(final String name) {
        return new ResultCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount result) {
                answers.add(name + ":" + result.getOpenId());
            }

            @Override
            public void fail(String error) {
                answers.add(name + ":fail");
            }
        };
    }

    /**
     * Null while no alert dialog exists, so waits use it to detect that one appeared.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.await(() -> true);
    }

    @Test
    public void theGameGetsTheUserInfoAndTheOnlineGameTheAccountToken() {
        int before = GameActivity.jsonRpcCalls.size();
        // A true post means a listener handled the event.
        assertTrue(ULEventBus.getInstance().post("eventGetUserInfoMsg", new JsonObject().add("userData", "slot-2")));
        TestSupport.await(() -> GameActivity.jsonRpcCalls.size() > before);

        // The reply reaches the game as "/c/getUserInfoMsgResult <json>"; the JSON is everything
        // after the first space.
        String call = GameActivity.jsonRpcCalls.get(before);
        assertTrue(call, call.startsWith("/c/getUserInfoMsgResult "));
        JsonObject reply = Json.parse(call.substring(call.indexOf(' ') + 1)).asObject();
        assertEquals(1, reply.getInt("code", 0));
        assertEquals("slot-2", reply.getString("userData", null));
        assertEquals("TapTap玩家", reply.get("userInfo").asObject().getString("nickName", null));
        // The real-name check ran during this path and reported success.
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

        final String[] token = new String[1];
        // The callback fills the token before fetchCredential returns, since it is read right
        // after without waiting.
        OnlineGameManager.findLoginMethod("taptap").fetchCredential(new ResultCallback<LoginCredential>() {
            @Override
            public void onSuccess(LoginCredential result) {
                token[0] = result.getToken();
            }

            @Override
            public void fail(String error) {
            }
        });
        JsonObject json = Json.parse(token[0]).asObject();
        // The token is JSON carrying the kid of the current account's access token.
        assertEquals(TapTapLogin.getCurrentTapAccount().getAccessToken().getKid(), json.getString("kid", null));
    }

    @Test
    public void waitingCallersAreAnsweredTogetherAndThenAtOnce() {
        channel.doLogin(game, recorder("a"));
        channel.doLogin(game, recorder("b"));
        // Both calls return before any answer, so the second caller is queued behind the running
        // login.
        assertTrue(answers.isEmpty());
        TestSupport.await(() -> answers.size() == 2);
        String openId = TapTapLogin.getCurrentTapAccount().getOpenId();
        // Both are answered in call order with the same account.
        assertEquals(List.of("a:" + openId, "b:" + openId), answers);

        channel.doLogin(game, recorder("c"));
        // With the login finished, a new caller is answered at once, without waiting.
        assertEquals("c:" + openId, answers.get(2));
    }

    @Test
    public void eachComplianceCodeHasItsOwnAnswer() {
        // Codes 1030 and 9002 show a dialog whose positive button starts compliance again.
        int[] restarting = {1030, 9002};
        for (int code : restarting) {
            TapTapCompliance.nextCode = code;
            channel.complianceStarted = false;
            int started = TapTapCompliance.startups.size();
            channel.doLogin(game, recorder("x"));
            TestSupport.await(() -> dialogMessage() != null);
            // Set before the press so the restart gets 1001, which only logs and shows no dialog.
            TapTapCompliance.nextCode = 1001;
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            press(AlertDialog.BUTTON_POSITIVE);
            // Two startups: the one from doLogin and the restart from the button.
            assertEquals(started + 2, TapTapCompliance.startups.size());
            assertSame("1001 only logs", shown, ShadowAlertDialog.getLatestAlertDialog());
            ShadowAlertDialog.reset();
        }

        TapTapCompliance.nextCode = 1050;
        channel.complianceStarted = false;
        // A null callback is accepted; 1050 shows the play-time limit dialog.
        channel.doLogin(game, null);
        TestSupport.await(() -> dialogMessage() != null);
        assertEquals("游戏时长已达上限", dialogMessage());
        ShadowAlertDialog.reset();

        channel.realNameVerified = true;
        TapTapCompliance.nextCode = 1000;
        // Code 1000 while verified clears the verification, toasts a logout and shows the same
        // limit dialog.
        TapTapCompliance.startup(game, "u");
        TestSupport.await(() -> dialogMessage() != null);
        assertFalse(channel.realNameVerified);
        assertEquals("退出账号", ShadowToast.getTextOfLatestToast());
        assertEquals("游戏时长已达上限", dialogMessage());
        ShadowAlertDialog.reset();

        TapTapCompliance.nextCode = 1200;
        TapTapCompliance.startup(game, "u");
        TestSupport.await(() -> dialogMessage() != null);
        assertEquals("防沉迷出现未知错误，是否重试", dialogMessage());
        TapTapCompliance.nextCode = 500;
        // A login requested while the unknown-error dialog is open waits, and is answered once the
        // retry runs with code 500.
        channel.doLogin(game, recorder("queued"));
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(() -> answers.contains("queued:" + TapTapLogin.getCurrentTapAccount().getOpenId()));
        assertTrue(channel.realNameVerified);
    }

    @Test
    public void aCancelledLoginOffersQuitOrRetry() {
        // No current account, so the login call runs and is cancelled.
        TapTapLogin.currentAccount = null;
        TapTapLogin.nextOutcome = TapTapLogin.Outcome.CANCEL;
        channel.doLogin(game, recorder("p"));
        TestSupport.await(() -> dialogMessage() != null);
        assertEquals("登录失败", dialogMessage());
        // A cancel answers no caller; only the dialog appears, and its retry later completes the
        // login.
        assertTrue(answers.isEmpty());

        TapTapLogin.nextOutcome = TapTapLogin.Outcome.SUCCESS;
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(() -> answers.size() == 1);
        assertTrue(channel.realNameVerified);
    }
}
