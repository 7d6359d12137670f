/*
 * Builds the overlay's first page as a vertical column: a close button, a row holding the
 * whitelist status label and a button that reruns the check, then one full-width button per debug
 * panel. Each panel button adds a view from its panel to MCULManager's root layout, on top of this
 * page, so MCULManager.open must have set that layout before any tap. The whitelist check runs
 * once when the page is built and again on each tap. Its answer arrives on the main thread and
 * sets both isWhitelistVerified and the label.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import app.params.BasePanel;
import app.params.ConfigViewPage;
import app.params.CopDebugPanel;
import app.params.ParamInfoPanel;
import app.params.StatsPanel;
import app.params.TestAccountPanel;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULUserId;
import ui.modulecheck.ModuleLayoutFactory;

/**
 * The overlay's first page: a button per debug panel and the whitelist check.
 */
public class MCULDefaultLayout {
    /** Whether the server lists this device in the game's whitelist. */
    public static boolean isWhitelistVerified;

    public View createView(final Activity activity) {
        ViewGroup layout = ModuleLayoutFactory.createVerticalLayout(activity);
        // Only detaches the overlay; MCULManager.open builds a new page the next time it attaches
        // one.
        View close = ModuleLayoutFactory.createSizedButton(activity, ModuleLayoutFactory.TEXT_OFF,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        close.setOnClickListener(v -> MCULManager.close());
        layout.addView(close);

        final TextView status = ModuleLayoutFactory.createLabel(activity, ModuleLayoutFactory.CHECK_WHITELIST);
        View check = ModuleLayoutFactory.createButton(activity, ModuleLayoutFactory.CHECK_WHITELIST);
        check.setOnClickListener(v -> checkWhitelist(activity, status));
        ViewGroup row = ModuleLayoutFactory.createRowLayout(activity);
        row.addView(status);
        row.addView(check);
        layout.addView(row);

        addPanelButton(activity, layout, ModuleLayoutFactory.LOCAL_PARAM_CONFIG, new ConfigViewPage());
        addPanelButton(activity, layout, ModuleLayoutFactory.APP_INFO, new ParamInfoPanel());
        addPanelButton(activity, layout, ModuleLayoutFactory.TRACKING_STAT_LOG, new StatsPanel());
        addPanelButton(activity, layout, ModuleLayoutFactory.TEST_STAT, new TestAccountPanel());
        addPanelButton(activity, layout, ModuleLayoutFactory.ENABLE_COP_DEBUG_MODE, new CopDebugPanel());
        // Runs the check as soon as the page is built, so the label shows a result without a tap.
        checkWhitelist(activity, status);
        return layout;
    }

    private static void addPanelButton(final Activity activity, ViewGroup layout, String text, final BasePanel panel) {
        View button = ModuleLayoutFactory.createSizedButton(activity, text,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Each panel object is made once per page, so repeated taps add another view from the same
        // panel instance on top of the last.
        button.setOnClickListener(v -> MCULManager.getRootLayout().addView(panel.createView(activity)));
        layout.addView(button);
    }

    /** Asks the SDK server whether this device is whitelisted for the game. */
    private static void checkWhitelist(Activity activity, final TextView status) {
        // Sent as query parameters, since HttpClient appends a Map body to the URL for a GET.
        Map<String, String> params = new HashMap<>();
        params.put("gameId", ULConfig.getGameId());
        params.put("userId", ULUserId.get(activity));
        HttpClient.send(new HttpClient.Request(ULConfig.getSdkServerHost() + "/sdkserver/whitelist", null, params, HttpClient.Method.GET),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(JsonValue result) {
                        // Verified only when the answer is an object with code 1 and inWhitelist
                        // true; a non-object answer fails the first test, and && keeps asObject
                        // from running on it.
                        isWhitelistVerified = JsonUtils.getInt(JsonUtils.toJsonObject(result, null), "code", 0) == 1
                                && JsonUtils.getBoolean(result.asObject(), "inWhitelist", false);
                        status.setText(ModuleLayoutFactory.CHECK_WHITELIST + ":" + (isWhitelistVerified ? "通过" : "未通过"));
                    }

                    @Override
                    public void onError(String error) {
                        // An error also clears the flag, so a pass from an earlier check does not
                        // remain.
                        isWhitelistVerified = false;
                        status.setText(ModuleLayoutFactory.CHECK_WHITELIST + ":" + error);
                    }
                });
    }
}
