/*
 * Builds the name:value lines of the parameter info view. Ids come from the effective config and
 * debug flags come from the ul_mc_config preferences.
 */
package cn.norrovia.base;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULUserId;

public class ULWebActivity {
    /** The parameter info lines: the app's ids and the debug switches stored for the next start. */
    public static List<String> getParamConfigInfo() {
        // The cast requires the Application to be a NorroVia.
        NorroVia app = (NorroVia) NorroVia.getApplication();
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        List<String> lines = new ArrayList<>();
        lines.add("gameId:" + ULConfig.getGameId());
        lines.add("channelId:" + ULConfig.getChannelId());
        lines.add("cv:" + ULConfig.getCv());
        lines.add("packageName:" + app.getPackageName());
        lines.add("deviceUserId:" + ULUserId.get(app));
        lines.add("userId:" + NorroViaManager.getUserId());
        // These two lines only say whether a remote config was received and whether a cover COP is
        // stored, not what either contains.
        lines.add("remoteConfig:" + (ConfigSource.getRemoteConfig() != null));
        lines.add("coverCop:" + (ConfigSource.getCoverCop() != null));
        // A flag that was never stored reads as false.
        for (String flag : new String[]{"isTestCopOpen", "isCopDebugOpen", "isTestAccountOpen"}) {
            lines.add(flag + ":" + prefs.getBoolean(app, "ul_mc_config", flag, false));
        }
        return lines;
    }
}
