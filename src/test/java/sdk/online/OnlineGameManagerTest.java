/*
 * Drives OnlineGameManager's static login, game-server login, pay info, pre-order, notice, order
 * query and pay calls against the servers that TestSupport.startApp starts before each test.
 * Results land in a list through into(). TestSupport.await runs the main looper until the answers
 * arrive. The manager keeps its state in private static fields, so setState and getState reach
 * them by reflection to clear the cached login or pay config and put them back.
 */
package sdk.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.ConfigSource;
import cn.norrovia.module.sdk.ULAccountTask;
import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameManagerTest {
    @Before
    public void start() {
        TestSupport.startApp();
    }

    /**
     * Writes a private static field of OnlineGameManager; passing null as the target works only
     * because the field is static.
     */
    private static void setState(String field, Object value) throws Exception {
        Field f = OnlineGameManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Successes go into out as they are and failures as "fail:" plus the message, so one list
     * records both in the order they arrive.
     */
    private static <T> ResultCallback<T> into(List<Object> out) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out.add(result);
            }

            @Override
            public void fail(String error) {
                out.add("fail:" + error);
            }
        };
    }

    /**
     * Logs in on the taptap channel and waits for the answer; a failure string would surface here
     * as a ClassCastException.
     */
    private static LoginResult login() {
        List<Object> out = new ArrayList<>();
        OnlineGameManager.login("taptap", into(out));
        TestSupport.await(() -> !out.isEmpty());
        return (LoginResult) out.get(0);
    }

    @Test
    public void callersWhileALoginRunsShareItAndLaterOnesGetTheCache() throws Exception {
        // Clearing the cached login makes both following calls go to the server.
        setState("loginResult", null);
        List<Object> out = new ArrayList<>();
        OnlineGameManager.login("taptap", into(out));
        OnlineGameManager.login("taptap", into(out));
        // Neither callback runs before the server answers; both then receive the same LoginResult
        // instance.
        assertTrue(out.isEmpty());
        TestSupport.await(() -> out.size() == 2);
        LoginResult result = (LoginResult) out.get(0);
        assertSame(result, out.get(1));
        assertTrue(GameServer.accounts.containsValue(result.getOpenId()));
        assertEquals("taptap", result.getChannel());

        // A call after the login has finished answers at once from the cache, since no await comes
        // before the check.
        OnlineGameManager.login("taptap", into(out));
        assertSame(result, out.get(2));
    }

    @Test
    public void theGameServerLoginGivesTheServersRankMap() {
        login();
        List<Object> out = new ArrayList<>();
        // Logging into server 2 gives an ogUserId ending in "-2" and stores that server's info and
        // rank map.
        OnlineGameManager.loginGameServer(2, into(out));
        TestSupport.await(() -> !out.isEmpty());
        assertTrue(((LoginResult) out.get(0)).getOgUserId().endsWith("-2"));
        assertEquals(2, OnlineGameManager.getServerInfo().getInt("serverId", 0));
        assertEquals("2000", OnlineGameManager.getRankMap().getString("power", null));

        out.clear();
        OnlineGameManager.loginGameServer(3, into(out));
        TestSupport.await(() -> !out.isEmpty());
        assertEquals("fail:no such server or account", out.get(0));
        assertEquals("a failed login keeps the last server", 2, OnlineGameManager.getServerInfo().getInt("serverId", 0));

        out.clear();
        // A serverId of 0 is refused before any request; the failure is already in out without an
        // await.
        OnlineGameManager.loginGameServer(0, into(out));
        assertEquals("fail:serverId必须大于0", out.get(0));
    }

    @Test
    public void payInfoPreOrderNoticeAndOrderQuery() throws Exception {
        login();
        List<Object> out = new ArrayList<>();
        OnlineGameManager.doGetOnlinePayInfo(into(out));
        TestSupport.await(() -> !out.isEmpty());
        JsonObject payInfo = (JsonObject) out.get(0);
        assertEquals("gems_60", payInfo.get("1").asObject().getString("payCode", null));
        // The second call answers synchronously with the same cached JsonObject.
        OnlineGameManager.doGetOnlinePayInfo(into(out));
        assertSame("the pay info is cached", payInfo, out.get(1));

        JsonObject before = ULAccountTask.eventStats.get("buyAction");
        // Earlier tests may already have counted buyAction for pay id 1, so the check works on the
        // difference: from a count of 0, one pre-order must leave 2.
        int counted = before == null || before.get("1") == null ? 0 : before.get("1").asObject().getInt("count", 0);
        out.clear();
        OnlineGameManager.preOrder("1", "ext", into(out));
        TestSupport.await(() -> !out.isEmpty());
        assertTrue(String.valueOf(out.get(0)), String.valueOf(out.get(0)).startsWith("PO"));
        assertEquals(counted + 2, ULAccountTask.eventStats.get("buyAction").get("1").asObject().getInt("count", 0));

        out.clear();
        OnlineGameManager.doGetGameNotice(into(out));
        TestSupport.await(() -> !out.isEmpty());
        assertEquals("维护公告", ((JsonArray) out.get(0)).get(0).asObject().getString("title", null));

        // Both slots start at -9 so the await can tell when the first answer has arrived.
        final int[] codes = {-9, -9};
        OnlineGameManager.queryOrder("req-1", (code, msg) -> codes[0] = code);
        // An empty request id is answered with -1 rather than the -2 the server gives for "req-1".
        OnlineGameManager.queryOrder("", (code, msg) -> codes[1] = code);
        TestSupport.await(() -> codes[0] != -9);
        assertEquals("the pay method asks the server, which does not know the order", -2, codes[0]);
        assertEquals(-1, codes[1]);
    }

    @Test
    public void payRefusesWhatItCannotSell() throws Exception {
        login();
        List<Object> pay = new ArrayList<>();
        // pay needs the pay config, so it is fetched and awaited first.
        OnlineGameManager.doGetOnlinePayInfo(into(pay));
        TestSupport.await(() -> !pay.isEmpty());
        final List<String> errors = new ArrayList<>();
        PayCallback callback = new PayCallback() {
            @Override
            public void onSuccess(PayResult result) {
                errors.add("success");
            }

            @Override
            public void onCancel(PayResult result) {
                errors.add("cancel");
            }

            @Override
            public void onFail(PayResult result, String error) {
                errors.add(error);
            }
        };
        // Each bad call fails through onFail with no await, so these checks run before any
        // request: an empty payId, an empty orderId, an unknown payId, a payId whose price config
        // is wrong and one with no product name.
        OnlineGameManager.pay("", "r", "", callback);
        OnlineGameManager.pay("1", "", "", callback);
        OnlineGameManager.pay("99", "r", "", callback);
        OnlineGameManager.pay("4", "r", "", callback);
        OnlineGameManager.pay("5", "r", "", callback);
        assertEquals(List.of("payId不能为空", "orderId不能为空", "payId对应计费点配置不存在:99",
                "payId对应计费点价格配置错误:6元", "payId对应计费点未配置商品名称:payId=5"), errors);

        // payConfig and then loginResult are cleared one at a time, with the other restored, so
        // each missing precondition gives its own message.
        Object payConfig = getState("payConfig");
        setState("payConfig", null);
        OnlineGameManager.pay("1", "r", "", callback);
        setState("payConfig", payConfig);
        Object loginResult = getState("loginResult");
        setState("loginResult", null);
        OnlineGameManager.pay("1", "r", "", callback);
        setState("loginResult", loginResult);
        // The five earlier errors fill indexes 0 to 4, so these two sit at 5 and 6.
        assertEquals(List.of("请先获取计费点信息", "未登录"), errors.subList(5, 7));
    }

    private static Object getState(String field) throws Exception {
        Field f = OnlineGameManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void theTestModeSendsRequestsToTheTestPath() {
        // The override turns on online test mode before startApp runs again, so the restarted app
        // reads it.
        ConfigSource.setCoverCop(new JsonObject().add("isOnlineTestMode", true));
        TestSupport.startApp();
        List<Object> out = new ArrayList<>();
        OnlineGameManager.fetchCvStatus("taptap", into(out));
        // The override is cleared right after the call, so fetchCvStatus must have answered
        // synchronously for out to hold its result here.
        ConfigSource.setCoverCop(null);
        assertEquals(3, out.get(0));
        // In test mode buildUrl puts "/sdkservertest" in front of the path.
        assertEquals("/sdkservertest/userlogin", OnlineGameManager.buildUrl("/userlogin"));
    }
}
