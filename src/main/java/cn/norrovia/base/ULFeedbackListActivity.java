/*
 * Lets the user pick a feedback or report category, then opens ULFeedbackActivity with that
 * category's type code and title. onCreate runs the same ULGuard check before inflating the list
 * layout. select maps the clicked view's id to a code and a localized title and starts the form
 * with request code 1000. onActivityResult finishes this list when the form reports a commit, so a
 * completed submission leaves both screens.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.norrovia.utils.ULResource;

import np.ULGuard;

public class ULFeedbackListActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A failed ULGuard check ends the process before the layout is set.
        if (!ULGuard.check(this)) {
            System.exit(0);
            this.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        this.setContentView(ULResource.getLayoutId(this, "ul_activity_feedback_list"));
    }

    public void close(View v) {
        this.finish();
    }

    public void select(View v) {
        // The defaults match the advice item, so a view whose id matches none of the branches
        // still opens the form as advice with code "0".
        String feedbackType = "0";
        String feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_advice"));

        // Ids and strings are resolved by name on every call, so the layouts and strings must
        // define these names. ul_feedback_item_* ids map to codes 101 to 105 or 0, and
        // ul_feedback_report_item_* ids map to 200 to 202. For example, the charge item sends
        // "102" with the ul_feedback_charge title.
        if (v.getId() == ULResource.getId(this, "ul_feedback_item_game")) {
            feedbackType = "101";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_game"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_item_charge")) {
            feedbackType = "102";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_charge"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_item_ad")) {
            feedbackType = "103";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_ad"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_item_function")) {
            feedbackType = "104";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_function"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_item_real_name")) {
            feedbackType = "105";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_real_name"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_item_advice")) {
            feedbackType = "0";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_advice"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_report_item_content")) {
            feedbackType = "201";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_report_content"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_report_item_ad")) {
            feedbackType = "202";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_report_ad"));
        } else if (v.getId() == ULResource.getId(this, "ul_feedback_report_item_other")) {
            feedbackType = "200";
            feedbackTitle = getString(ULResource.getStringId(this, "ul_feedback_report_other"));
        }

        Intent intent = new Intent(this, ULFeedbackActivity.class);
        intent.putExtra("type", feedbackType);
        intent.putExtra("title", feedbackTitle);
        // Request code 1000 must match the check in onActivityResult or a commit will not close
        // this list.
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            // Leaving the form by its quit button or by back sets no result, so data is null and
            // the list stays open for another pick.
            if (data != null && data.getBooleanExtra("commit", false)) {
                this.finish();
            }
        }
    }
}
