/*
 * Robolectric tests of startup through the splash screen: the app reaches the game activity with
 * the config built from the fetched remote config, over which the cover config wins on shared
 * keys. When GameServer fails the request there is no remote config, and the config equals the
 * default. GameServer's failure flag is static and reset after each test.
 */
package cn.norrovia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.norrovia.base.ConfigSource;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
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
        // Set before startup so the cover is applied when the config is built.
        ConfigSource.setCoverCop(new JsonObject().add("copSource", "cover"));
        GameActivity game = TestSupport.startApp();

        assertSame(game, NorroViaManager.getGameActivity());
        assertEquals("remote", ConfigSource.getRemoteConfig().getString("copSource", null));
        // The remote config says "remote" for this key, but the merged config keeps the cover's
        // value.
        assertEquals("cover", ULConfig.getConfig().getString("copSource", null));
        assertEquals(1, ULConfig.getConfig().getInt("n_sdk_common_online_more_server_switch", 0));
        assertEquals("10001", ULConfig.getGameId());
    }

    @Test
    public void aServerErrorLeavesTheDefaultConfig() {
        GameServer.copFails = true;
        TestSupport.startApp();

        // A failed fetch leaves no remote config, and no cover is set in this test.
        assertNull(ConfigSource.getRemoteConfig());
        assertEquals(ConfigSource.getDefaultConfig(), ULConfig.getConfig());
    }
}
