/*
 * Waits for the WebView in TapUpdateChecker to finish loading, then reads the inner HTML of the
 * page's first pre element and passes it to VersionInfoCallback. That callback reaches back
 * through this client for the activity and the checker.
 */
package app.taptap;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norrovia.base.Log2;

public class UpdatePageClient extends WebViewClient {
    public final TapUpdateChecker tapUpdateChecker;
    public final WebView wv;
    public final Activity activity;

    public UpdatePageClient(TapUpdateChecker updateChecker, WebView wv, Activity activity) {
        this.tapUpdateChecker = updateChecker;
        this.wv = wv;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log2.info(TapUpdateChecker.TAG, "onPageFinished:url:" + url);
        wv.evaluateJavascript(
                "document.getElementsByTagName('pre')[0].innerHTML;",
                new VersionInfoCallback(this));

        super.onPageFinished(view, url);
    }
}
