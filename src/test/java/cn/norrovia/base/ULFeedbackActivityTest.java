/*
 * Robolectric tests of the feedback screens: an item on the list screen starts the feedback screen
 * for a result, and committing a title and content shows a toast, finishes the feedback screen
 * and, through its result, the list screen. The text then reaches GameServer asynchronously; empty
 * fields only prompt and send nothing.
 */
package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.eclipsesource.json.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.norrovia.utils.ULResource;
import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ULFeedbackActivityTest {
    /**
     * Started once for the class, since both tests upload to it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    /**
     * Clicks a list item, checks it started the feedback screen for result with request code 1000,
     * and builds that screen from the same intent.
     */
    private static ULFeedbackActivity openFeedback(ULFeedbackListActivity list, String itemId) {
        list.findViewById(ULResource.getId(list, itemId)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        return Robolectric.buildActivity(ULFeedbackActivity.class, started.intent).setup().get();
    }

    private static void type(ULFeedbackActivity activity, String fieldId, String text) {
        ((EditText) activity.findViewById(ULResource.getId(activity, fieldId))).setText(text);
    }

    @Test
    public void commitSendsFeedbackAndClosesBothScreens() {
        int before = GameServer.feedbacks.size();
        ULFeedbackListActivity list = Robolectric.buildActivity(ULFeedbackListActivity.class).setup().get();
        ULFeedbackActivity feedback = openFeedback(list, "ul_feedback_item_charge");
        type(feedback, "ul_feedback_edit_title", "no diamonds");
        type(feedback, "ul_feedback_edit_content", "paid but got nothing");
        feedback.findViewById(ULResource.getId(feedback, "ul_feedback_btn_commit")).performClick();

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        ShadowActivity shadowFeedback = shadowOf(feedback);
        // The feedback screen's result is delivered to the list by hand, since the two are built
        // separately; the list must finish on receiving it.
        shadowOf(list).receiveResult(new Intent(list, ULFeedbackActivity.class), shadowFeedback.getResultCode(), shadowFeedback.getResultIntent());
        assertTrue(list.isFinishing());

        // The upload ends after the commit returns, so the server is polled; the charge item is
        // sent as type "102".
        TestSupport.await(() -> GameServer.feedbacks.size() > before);
        JsonObject received = GameServer.feedbacks.get(before);
        assertEquals("102", received.getString("type", null));
        assertEquals("no diamonds", received.getString("title", null));
        assertEquals("paid but got nothing", received.getString("content", null));
    }

    @Test
    public void emptyFieldsArePromptedAndNothingIsSent() {
        int before = GameServer.feedbacks.size();
        ULFeedbackListActivity list = Robolectric.buildActivity(ULFeedbackListActivity.class).setup().get();
        ULFeedbackActivity feedback = openFeedback(list, "ul_feedback_report_item_other");
        // The report item sets its own title on the feedback screen.
        assertEquals("其他举报", ((android.widget.TextView) feedback.findViewById(ULResource.getId(feedback, "ul_feedback_title"))).getText().toString());

        // The view argument is passed as null; each empty-field check ends with a prompt.
        feedback.commit(null);
        assertEquals("请输入标题和内容", ShadowToast.getTextOfLatestToast());
        type(feedback, "ul_feedback_edit_content", "spam");
        feedback.commit(null);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // Content is emptied again so only the title is filled.
        type(feedback, "ul_feedback_edit_content", "");
        type(feedback, "ul_feedback_edit_title", "spam");
        feedback.commit(null);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        assertFalse(feedback.isFinishing());
        assertEquals(before, GameServer.feedbacks.size());
    }
}
