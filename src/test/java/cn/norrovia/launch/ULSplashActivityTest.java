package cn.norrovia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrovia.base.ConfigSource;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.SharedPrefsHelper;
import standin.GameActivity;
import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ULSplashActivityTest {
    @After
    public void serverAnswersAgain() {
        GameServer.copFails = false;
    }

    @Test
    public void startReachesTheGameWithRemoteConfigUnderTheCover() {
        ConfigSource.setCoverCop(new JsonObject().add("copSource", "cover"));
        GameActivity game = TestSupport.startApp();

        assertSame(game, NorroViaManager.getGameActivity());
        assertEquals("remote", ConfigSource.getRemoteConfig().getString("copSource", null));
        assertEquals("cover", ULConfig.getConfig().getString("copSource", null));
        assertEquals(1, ULConfig.getConfig().getInt("n_sdk_common_online_more_server_switch", 0));
        assertEquals("10001", ULConfig.getGameId());
    }

    @Test
    public void testCopAddressAndCopDebugValuesReachTheRequest() {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        android.content.Context context = RuntimeEnvironment.getApplication();
        prefs.putBoolean(context, "ul_mc_config", "isTestCopOpen", true);
        prefs.putString(context, "ul_mc_config", "testCopAddr", "http://127.0.0.1:" + GameServer.PORT + "/cop/debug");
        prefs.putBoolean(context, "ul_mc_config", "isCopDebugOpen", true);
        prefs.putInt(context, "ul_mc_config", "copDebugCityId", 3);
        prefs.putInt(context, "ul_mc_config", "copDebugProviderId", 2);
        prefs.putString(context, "ul_mc_config", "copDebugTemplateId", "t9");
        TestSupport.startApp();

        String request = GameServer.copRequests.get(GameServer.copRequests.size() - 1);
        assertTrue(request, request.startsWith("/cop/debug?"));
        assertTrue(request, request.contains("cityId=3") && request.contains("providerId=2") && request.contains("templateId=t9"));
        assertEquals("t9", ULConfig.getConfig().getString("copDebug_templateId", null));
    }

    @Test
    public void aServerErrorLeavesTheDefaultConfig() {
        GameServer.copFails = true;
        TestSupport.startApp();

        assertNull(ConfigSource.getRemoteConfig());
        assertEquals(ConfigSource.getDefaultConfig(), ULConfig.getConfig());
    }
}
