/*
 * Robolectric tests of the update check, which reads a version page's script result, compares its
 * version code with the current one and offers an update. Confirming the offer fetches the update
 * details and shows the force-update dialog, whose confirm opens the game's page in a browser; a
 * failed fetch shows an error dialog with retry and cancel. The checker is taken from
 * NorroViaManager and is static, so forceUpdate and PaymentServer.updateFails are reset after each
 * test.
 */
package app.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.taptap.sdk.update.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.norrovia.base.NorroViaManager;
import standin.GameActivity;
import standin.PaymentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TapUpdateCheckerTest {
    private GameActivity game;
    private TapUpdateChecker checker;

    @Before
    public void setUp() {
        game = TestSupport.startApp();
        checker = NorroViaManager.tapUpdateChecker;
        assertNotNull(checker);
    }

    @After
    public void tearDown() {
        checker.forceUpdate = false;
        PaymentServer.updateFails = false;
    }

    /** The text that the version page's script hands back: the page's JSON as a quoted string. */
    private static String pageText(int versionCode) {
        // Builds a JSON string literal whose content is escaped JSON; for versionCode 2 the
        // callback must unquote it to
        // {"data":{"download":{"apk":{"version_code":2,"version_name":"1.1.0"}}}} before reading
        // the version.
        return "\"{\\\"data\\\":{\\\"download\\\":{\\\"apk\\\":{\\\"version_code\\\":" + versionCode
                + ",\\\"version_name\\\":\\\"1.1.0\\\"}}}}\"";
    }

    private void receivePage(String text) {
        // Feeds the text straight to the callback chain, without loading any page in the WebView.
        new VersionInfoCallback(new UpdatePageClient(checker, new WebView(game), game)).onReceiveValue(text);
    }

    /**
     * Waits for the latest dialog to be showing and to contain the given view, which tells the
     * error dialog and the force-update dialog apart.
     */
    private static Dialog awaitDialog(int id) {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOnThePageLeadsToTheForceUpdateDialogWhoseConfirmOpensThePage() {
        // Version code 2 is above the current one, which the offer shows as 1.0.0, so an offer
        // appears.
        receivePage(pageText(2));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("最新版本：1.1.0\n当前版本：1.0.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog update = awaitDialog(R.id.force_update_confirm);
        assertEquals("1.1.0", ((TextView) update.findViewById(R.id.force_update_game_version)).getText().toString());
        // Date and content come from the fetched update details, not from the page text.
        assertEquals("2025-12-16", ((TextView) update.findViewById(R.id.force_update_date)).getText().toString());
        assertEquals("新玩法上线", ((TextView) update.findViewById(R.id.force_update_content)).getText().toString());
        // No TapTap app; a browser opens web pages.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(game.getApplication()).checkActivities(true);
        update.findViewById(R.id.force_update_confirm).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address carries the game id 10001.
        assertEquals("http://127.0.0.1:18602/game/tap-10001", page.getDataString());
        // Confirming leaves the force-update dialog open.
        assertTrue(update.isShowing());
    }

    @Test
    public void equalOrLowerVersionEmptyOrUnreadableTextOffersNothing() {
        // May be null; the check is that no input produces a new alert dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Equal version 1, lower version 0, empty text and text that is not JSON; the input is the
        // assertion message, so a failure names it.
        for (String text : new String[]{pageText(1), pageText(0), "", "\"<html>not json</html>\""}) {
            receivePage(text);
            assertSame(text, before, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void failedFetchShowsTheErrorDialogWhoseRetryFetchesAgain() {
        PaymentServer.updateFails = true;
        // Pressing the offer's positive button triggers the fetch, which fails here.
        checker.showUpdateDialog(game, "update");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog error = awaitDialog(R.id.update_error_dialog_retry);

        // The retry fetches again, now successfully, so the error dialog closes and the
        // force-update dialog follows.
        PaymentServer.updateFails = false;
        error.findViewById(R.id.update_error_dialog_retry).performClick();
        assertFalse(error.isShowing());
        awaitDialog(R.id.force_update_confirm);
    }

    @Test
    public void forcedUpdateAsksToUpdateOnCancelAndOnTheErrorDialogsCancel() {
        checker.forceUpdate = true;
        checker.showUpdateDialog(game, "update");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // With forceUpdate the offer cannot be cancelled, and its negative button only shows the
        // reminder toast.
        assertFalse(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's pending tasks so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请更新后继续", ShadowToast.getTextOfLatestToast());

        // Cleared so the wait below sees a new toast from the error dialog's cancel, not the
        // earlier one.
        ShadowToast.reset();
        PaymentServer.updateFails = true;
        checker.showUpdateDialog(game, "update");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog error = awaitDialog(R.id.update_error_dialog_cancel);
        error.findViewById(R.id.update_error_dialog_cancel).performClick();
        TestSupport.await(() -> "请更新后继续".equals(ShadowToast.getTextOfLatestToast()));
    }
}
