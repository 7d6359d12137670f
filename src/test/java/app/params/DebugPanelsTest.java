/*
 * Exercises the module-check overlay end to end. Before each test the app starts and the overlay
 * opens through the event bus. Each test clicks texts, fills fields found by their hint, and
 * checks the shown panel, the stored ul_mc_config preferences and what GameServer received.
 * Settings that take effect on the next start are checked by starting again, through
 * TestSupport.startApp or openOverlay. The whitelist and its verified flag are static, so they are
 * cleared after every test.
 */
package app.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.ConfigSource;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventBus;
import cn.norrovia.module.modulecheck.MCULDefaultLayout;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULUserId;
import sdk.online.OnlineGameManager;
import sdk.online.ResultCallback;
import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
    private ViewGroup overlay;

    @Before
    public void openOverlay() {
        TestSupport.startApp();
        ULEventBus.getInstance().post("eventOpenModuleCheck", null);
        overlay = MCULManager.getRootLayout();
        assertNotNull(overlay.getParent());
        // The whitelist-check row appears once the overlay has been built, and every click helper
        // below needs that row to be there.
        TestSupport.await(() -> find(overlay, View.class, "检查白名单:").size() > 0);
    }

    @After
    public void forgetTheWhitelist() {
        GameServer.whitelist.clear();
        MCULDefaultLayout.isWhitelistVerified = false;
    }

    /** The views of that type whose text starts with prefix, topmost (last added) first. */
    private static <T extends View> List<T> find(View view, Class<T> type, String prefix) {
        // Children are visited from last to first and each view is added after its descendants, so
        // the deepest match comes first. An EditText matches by its hint and another TextView by
        // its text. A view with no text matches only when the prefix is null, which accepts every
        // view of the type.
        List<T> found = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type, prefix));
            }
        }
        CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : view instanceof TextView ? ((TextView) view).getText() : null;
        if (type.isInstance(view) && (prefix == null || (text != null && text.toString().startsWith(prefix)))) {
            found.add(type.cast(view));
        }
        return found;
    }

    private <T extends View> T first(Class<T> type, String prefix) {
        List<T> found = find(overlay, type, prefix);
        // When nothing matches, the test fails with the type and prefix named, rather than with an
        // index error.
        assertFalse("no " + type.getSimpleName() + " " + prefix, found.isEmpty());
        return found.get(0);
    }

    private void click(String text) {
        first(TextView.class, text).performClick();
        TestSupport.await(() -> true);
    }

    private String shownText() {
        // A null prefix takes the topmost TextView whatever its text; the tests read each panel's
        // shown content through it.
        return first(TextView.class, null).getText().toString();
    }

    private static void confirmDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        TestSupport.await(() -> true);
    }

    private static String dialogMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void configViewListsTheConfigAndFiltersByName() {
        click("本地参数配置");
        // Typing "CV" leaves only the cv entry, so the name filter ignores case; each entry
        // appears as name:value followed by a newline.
        assertTrue(shownText().contains("gameId:10001"));
        first(EditText.class, "参数关键词").setText("CV");
        assertEquals("cv:1\n", shownText());
        click("关闭");
        // Closing the panel removes its filter field from the overlay.
        assertTrue(find(overlay, EditText.class, "参数关键词").isEmpty());
    }

    @Test
    public void paramCopyPageShowsEachConfigLayer() {
        click("开启cop调试模式");
        click("cop参数配置");
        // The remote layer is shown first and carries copSource. The default layer lacks it, and
        // the cover layer is empty because no cover has been set here.
        assertTrue(shownText().contains("copSource:remote"));
        click("默认cop");
        assertFalse(shownText().contains("copSource"));
        click("远程cop");
        first(EditText.class, "参数关键词").setText("copsource");
        assertEquals("copSource:remote\n", shownText());
        click("覆盖cop");
        assertEquals("", shownText());
    }

    @Test
    public void paramInfoAndStatsShowTheCurrentState() {
        // Reports one itemBuy event keyed shield before the stats page opens, so that page should
        // list the key with a count of 1.
        ULAccountTask.reportEvent(new JsonObject().add("event", "itemBuy").add("key", "shield").toString());
        click("应用信息");
        assertTrue(shownText().contains("isTestCopOpen:false"));
        // The info page reads the stored flag each time it opens, so setting the flag and
        // reopening the page shows the new value.
        prefs.putBoolean(context, "ul_mc_config", "isTestCopOpen", true);
        click("关闭");
        click("应用信息");
        assertTrue(shownText().contains("isTestCopOpen:true"));
        click("关闭");

        click("打点统计记录");
        // Items from every spinner on the stats page are gathered, so the check does not depend on
        // which spinner lists the key.
        List<Spinner> spinners = find(overlay, Spinner.class, null);
        List<String> items = new ArrayList<>();
        for (Spinner spinner : spinners) {
            for (int i = 0; i < spinner.getCount(); i++) {
                items.add(String.valueOf(spinner.getItemAtPosition(i)));
            }
        }
        assertTrue(items.toString(), items.contains("shield:【count=1】"));
        assertTrue(items.contains("无"));
    }

    @Test
    public void testAccountSwitchRefusesEmptyValuesAndStoresOnConfirm() {
        click("测试统计");
        Switch sw = first(Switch.class, null);
        // Turning the switch on while both ids are empty brings up an alert and sets the switch
        // back off.
        sw.setChecked(true);
        assertEquals("测试id不能为空", dialogMessage());
        assertFalse(sw.isChecked());

        first(EditText.class, "输入测试统计id").setText("qa-1");
        first(EditText.class, "输入测试用户id").setText("u-1");
        sw.setChecked(true);
        // Declining the confirm dialog keeps the switch off.
        confirmDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(sw.isChecked());
        // The default passed here is true, so reading false means a false value is actually
        // stored, not just missing.
        assertFalse(prefs.getBoolean(context, "ul_mc_config", "isTestAccountOpen", true));

        sw.setChecked(true);
        confirmDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(context, "ul_mc_config", "isTestAccountOpen", false));
        assertEquals("qa-1", prefs.getString(context, "ul_mc_config", "testAccountId", ""));
        // Once the switch is confirmed on, edits to the user id field are saved at once, with no
        // further confirm.
        first(EditText.class, "输入测试用户id").setText("u-2");
        assertEquals("u-2", prefs.getString(context, "ul_mc_config", "testUserId", ""));

        TestSupport.startApp();
        // before marks where this test's events start in the list, so the user id check reads the
        // event reported below rather than an earlier one.
        int before = GameServer.testEvents.size();
        ULAccountTask.reportEvent(new JsonObject().add("event", "levelStart").add("key", "1").toString());
        TestSupport.await(() -> GameServer.testEvents.size() > before);
        // After the restart, test-statistics events carry the latest stored user id, u-2, not the
        // u-1 that was typed before the confirm.
        assertEquals("u-2", GameServer.testEvents.get(before).getString("userId", null));
    }

    @Test
    public void testCopSwitchSendsTheNextStartsRequestToTheAddress() {
        click("开启cop调试模式");
        click("测试cop");
        EditText address = first(EditText.class, "输入测试cop地址");
        // The field is emptied so that turning the switch on hits the empty-address check.
        address.setText("");
        Switch sw = first(Switch.class, null);
        sw.setChecked(true);
        assertEquals("测试地址不能为空", dialogMessage());
        assertFalse(sw.isChecked());

        // Points the test address at GameServer's own /cop/panel path, so the next start's COP
        // request shows up in copRequests.
        address.setText("http://127.0.0.1:" + GameServer.PORT + "/cop/panel");
        sw.setChecked(true);
        confirmDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.startApp();
        // The latest COP request has that path followed by a query string, which shows the start
        // used the test address.
        assertTrue(GameServer.copRequests.get(GameServer.copRequests.size() - 1).startsWith("/cop/panel?"));
    }

    @Test
    public void copDebugNeedsACityAndTheWhitelist() {
        click("开启cop调试模式");
        Switch sw = first(Switch.class, null);
        sw.setChecked(true);
        assertEquals("请选择要测试的城市id", dialogMessage());
        assertFalse(sw.isChecked());

        Spinner city = find(overlay, Spinner.class, null).get(0);
        // Calls the listener directly to pick position 2, which stores city id 310000, as asserted
        // below.
        city.getOnItemSelectedListener().onItemSelected(city, new TextView(context), 2, 2);
        first(EditText.class, "输入cop模板id").setText("t5");
        sw.setChecked(true);
        Spinner provider = find(overlay, Spinner.class, null).get(1);
        // With a city set the switch turns on. The second spinner, the provider, is then set to
        // position 2, which the next start sends as providerId=2.
        provider.getOnItemSelectedListener().onItemSelected(provider, new TextView(context), 2, 2);
        assertTrue(prefs.getBoolean(context, "ul_mc_config", "isCopDebugOpen", false));
        assertEquals(310000, prefs.getInt(context, "ul_mc_config", "copDebugCityId", 0));
        assertEquals("t5", prefs.getString(context, "ul_mc_config", "copDebugTemplateId", ""));

        // The next start's COP request carries city, provider and template.
        openOverlay();
        String request = GameServer.copRequests.get(GameServer.copRequests.size() - 1);
        assertTrue(request, request.contains("cityId=310000") && request.contains("providerId=2") && request.contains("templateId=t5"));
        assertEquals("t5", ULConfig.getConfig().getString("copDebug_templateId", null));
        click("开启cop调试模式");
        sw = first(Switch.class, null);
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        // Turning the switch off clears the flag and resets the stored city to 0.
        assertFalse(prefs.getBoolean(context, "ul_mc_config", "isCopDebugOpen", true));
        assertEquals(0, prefs.getInt(context, "ul_mc_config", "copDebugCityId", -1));

        // Without a verified whitelist, the pay-debug row stays hidden and the cover action shows
        // only a toast.
        assertFalse(MCULDefaultLayout.isWhitelistVerified);
        assertEquals(View.GONE, ((View) first(TextView.class, "支付调试").getParent()).getVisibility());
        click("cop覆盖");
        assertEquals("请先验证并通过白名单校验", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServersCoverAppliesFromTheNextStartUntilCancelled() {
        // Putting this device's user id on GameServer's whitelist is what lets the check pass.
        GameServer.whitelist.add(ULUserId.get(context));
        click("检查白名单");
        TestSupport.await(() -> MCULDefaultLayout.isWhitelistVerified);
        click("开启cop调试模式");
        click("cop覆盖");
        TestSupport.await(() -> "覆盖COP设置成功，将在下次启动游戏时生效".equals(ShadowToast.getTextOfLatestToast()));

        // The cover takes effect only from the next start, so the app is started again before the
        // effective config is read.
        openOverlay();
        assertEquals("cover", ConfigSource.getEffectiveConfig().getString("copSource", null));
        click("检查白名单");
        // On the new start the whitelist is checked again, and the test waits for the row to
        // report a pass before cancelling the cover.
        TestSupport.await(() -> find(overlay, View.class, "检查白名单:通过").size() > 0);
        click("开启cop调试模式");
        click("取消cop覆盖");
        assertEquals("覆盖COP已关闭，将在下次启动游戏时生效", ShadowToast.getTextOfLatestToast());
        // Cancelling removes the stored cover at once, although the toast says the change applies
        // from the next start.
        assertEquals(null, ConfigSource.getCoverCop());
    }

    @Test
    public void whitelistedDevicesSetThePayDebugPrice() throws Exception {
        GameServer.whitelist.add(ULUserId.get(context));
        click("检查白名单");
        TestSupport.await(() -> MCULDefaultLayout.isWhitelistVerified);
        click("开启cop调试模式");
        assertEquals(View.VISIBLE, ((View) first(TextView.class, "支付调试").getParent()).getVisibility());

        // The price is entered in fen; confirming the save stores it as an int.
        first(EditText.class, "价格（分）").setText("1");
        first(EditText.class, "渠道商品id").setText("gems_60");
        click("保存");
        confirmDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt(context, "ul_mc_config", "debugPayPrice", 0));

        // The next start's pay points take the debug price and pay code.
        Field payConfig = OnlineGameManager.class.getDeclaredField("payConfig");
        // The static payConfig field is nulled before the fetch and again in the finally block, so
        // this test's pay info does not mix with state from other tests.
        payConfig.setAccessible(true);
        payConfig.set(null, null);
        try {
            TestSupport.startApp();
            List<JsonObject> payInfo = new ArrayList<>();
            OnlineGameManager.doGetOnlinePayInfo(new ResultCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    payInfo.add(result);
                }

                @Override
                public void fail(String error) {
                }
            });
            TestSupport.await(() -> !payInfo.isEmpty());
            // Every pay point in the result must carry the debug price "1" and the pay code, not
            // just one of them.
            for (JsonObject.Member point : payInfo.get(0)) {
                assertEquals("1", point.getValue().asObject().getString("price", null));
                assertEquals("gems_60", point.getValue().asObject().getString("payCode", null));
            }
        } finally {
            payConfig.set(null, null);
        }
    }
}
