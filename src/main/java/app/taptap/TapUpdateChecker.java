/*
 * Checks at startup whether the listing for the configured appid shows a higher version code than
 * the installed app, and if so offers an update dialog. init reads the force-update flag and
 * starts fetchLatestVersion. That method loads the detail URL in a JavaScript-enabled WebView and,
 * in parallel, sends a gzip-accepting HTTP GET whose decompressed body is evaluated as script in
 * the same WebView. When the page finishes, UpdatePageClient reads its text and
 * VersionInfoCallback compares versions, then calls showUpdateDialog.
 */
package app.taptap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.norrovia.base.Log2;
import cn.norrovia.base.NorroVia;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.GzipUtil;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.ULTool;

import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用版本信息手动查询工具类
 */
public class TapUpdateChecker {
    public static final String TAG = "ULTaptapUpdate";

    /**
     * When true, both trailing dialog arguments are passed as false, and choosing cancel either in
     * the dialog or in the update flow shows a "please update to continue" toast.
     */
    public boolean forceUpdate;

    public TapUpdateChecker() {
        init();
    }

    public final void init() {
        // Only the value 1 turns on forced update; the default 0 or any other number leaves it
        // off.
        forceUpdate = ULTool.getConfigInt("n_sdk_taptap_force_update", 0) == 1;

        // The check starts right away from the constructor, using the current activity.
        fetchLatestVersion(NorroVia.getCurrentActivity());
    }

    /**
     * 提示有新版本更新的对话框
     */
    public final void showUpdateDialog(final Activity activity, String message) {
        // The first listener handles 取消 and the second handles 确定, which opens the TapTap update
        // flow.
        DialogHelper.getInstance().showDialog(activity, message, "取消", "确定", new DialogHelper.ClickListener() {
            @Override
            public void onClick(View view) {
                if (forceUpdate) {
                    ULTool.showToast(activity, "请更新后继续");
                }
            }
        }, new DialogHelper.ClickListener() {
            @Override
            public void onClick(View view) {
                TapTapUpdate.updateGame(activity, new TapTapUpdateCallback() {
                    @Override
                    public void onCancel() {
                        if (forceUpdate) {
                            ULTool.showToast(activity, "请更新后继续");
                        }
                    }
                });
            }
        }, !forceUpdate, !forceUpdate);
    }

    public final void fetchLatestVersion(final Activity activity) {
        // With no configured appid, neither the WebView nor the request is created.
        String appid = ULTool.getConfigString("s_sdk_taptap_appid", "");
        if (TextUtils.isEmpty(appid)) {
            Log2.info(TAG, "updateGame:appid is empty");

            return;
        }

        String url = "https://www.taptap.cn/webapiv2/app/v2/detail-by-id/" + appid + "?X-UA=V%3D1%26PN%3DWebApp%26LANG%3Dzh_CN%26VN_CODE%3D102%26VN%3D0.1.0%26LOC%3DCN%26PLT%3DAndroid%26DS%3DAndroid%26OS%3DAndroid%26OSV%3D6.0";
        Log2.info(TAG, "updateGame:url:" + url);
        // The WebView is never shown; it exists to load the page and run script, and
        // UpdatePageClient reads the result once loading finishes.
        final WebView wv = new WebView(activity);
        WebSettings webViewSettings = wv.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        UpdatePageClient webViewClient = new UpdatePageClient(this, wv, activity);
        WebChromeClient webChromeClient = new WebChromeClient();
        wv.setWebViewClient(webViewClient);
        wv.setWebChromeClient(webChromeClient);
        wv.loadUrl(url);
        try {
            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Accept-Encoding", "gzip,deflate");
            HttpClient.send(new HttpClient.Request(url, requestHeaders, new HashMap<>(), HttpClient.Method.GET), new HttpClient.Callback.BytesCallback() {
                @Override
                public void onResponse(byte[] rawBody) {
                    // GzipUtil.decompress is applied to the raw bytes without condition, and the
                    // result is decoded with the platform default charset.
                    final String body = new String(GzipUtil.decompress(rawBody));
                    Log2.info(TAG, "updateGame:onResponse:" + body);
                    // WebView methods must run on the main thread, so evaluation is posted to the
                    // main looper from the HTTP callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            wv.evaluateJavascript(body, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Log2.info(TAG, "value:" + value);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    Log2.error(TAG, "onError:" + error);
                }
            });
        } catch (Exception e) {
        }

    }
}
