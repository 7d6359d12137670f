/*
 * Parses the version JSON read from the page and compares its version_code with the installed
 * app's; it asks TapUpdateChecker to show the update dialog only when the listed code is higher.
 */
package app.taptap;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import cn.norrovia.base.Log2;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

public class VersionInfoCallback implements ValueCallback<String> {
    public final UpdatePageClient updatePageClient;

    public VersionInfoCallback(UpdatePageClient updatePageClient) {
        this.updatePageClient = updatePageClient;
    }

    @Override
    public void onReceiveValue(String value) {
        Log2.info(TapUpdateChecker.TAG, "onReceiveValue:" + value);
        // A null or empty value ends the check with no dialog.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int lastVersionCode = 0;
        String lastVersionName = "0";
        // A quoted value has its outer quotes dropped, and escaped quotes next to braces,
        // brackets, commas and colons are unescaped. For example, "{\"data\":1}" becomes
        // {"data":1}. Escaped quotes anywhere else stay as they are.
        String cleanValue = (value.startsWith("\"") && value.endsWith("\""))
                ? value.substring(1, value.length() - 1).replace("{\\\"", "{\"")
                .replace("\\\",", "\",")
                .replace("\\\":", "\":")
                .replace(":\\\"", ":\"")
                .replace(",\\\"", ",\"")
                .replace("\\\"}", "\"}")
                .replace("[\\\"", "[\"")
                .replace("\\\"]", "\"]")
                : value;
        // A parse error is logged and leaves code 0 and name "0", the same defaults used when
        // data.download.apk is missing; code 0 is never above a non-negative installed code, so no
        // dialog appears.
        try {
            JsonObject jData = JsonUtils.getJsonObject(JsonObject.readFrom(cleanValue), "data", null);
            if (jData != null) {
                JsonObject download = JsonUtils.getJsonObject(jData, "download", null);
                if (download != null) {
                    JsonObject apk = JsonUtils.getJsonObject(download, "apk", null);
                    Log2.info(TapUpdateChecker.TAG, "apk:" + apk);
                    if (apk != null) {
                        lastVersionCode = JsonUtils.getInt(apk, "version_code", 0);
                        lastVersionName = JsonUtils.getString(apk, "version_name", "0");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log2.error(TapUpdateChecker.TAG, "应用版本信息解析失败，请请检查是否json数据改变导致格式未正确处理");
        }

        Log2.info(TapUpdateChecker.TAG, "lastVersionCode:" + lastVersionCode);
        Log2.info(TapUpdateChecker.TAG, "lastVersionName:" + lastVersionName);

        int versionCode = ULTool.getVersionCode(this.updatePageClient.activity);
        String versionName = ULTool.getVersionName(this.updatePageClient.activity);
        // Only a strictly higher version code shows the dialog; the version names appear only in
        // the message.
        if (lastVersionCode > versionCode) {
            String message = String.format("当前应用有新版本，点击【确定】打开TapTap进行更新:\n\n最新版本：%s\n当前版本：%s", lastVersionName, versionName);
            this.updatePageClient.tapUpdateChecker.showUpdateDialog(this.updatePageClient.activity, message);
        }
    }
}
