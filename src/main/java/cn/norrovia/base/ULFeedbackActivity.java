/*
 * Collects a feedback title and body from the user and submits them under a feedback type passed
 * in by the launching intent. onCreate runs the ULGuard check, inflates the layout, reads the
 * "title" and "type" extras and then wires the views. The two TextWatchers mirror the edit fields
 * into titleText and contentText, which commit reads. commit rejects empty input with a localized
 * toast. Otherwise it passes type, title and content to ULAccountTask.submitFeedback, then returns
 * result code 1000 with a "commit" extra of true and finishes.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULLocalizer;
import cn.norrovia.utils.ULResource;
import cn.norrovia.utils.ULTool;

import np.ULGuard;

public class ULFeedbackActivity extends Activity {
    /**
     * Type code from the "type" extra, such as "101" or "0" from the list screen. getStringExtra
     * returns null when the extra is absent, so the empty default does not survive
     * readIntentExtras in that case.
     */
    private String feedbackType = "";
    private String presetTitle = "";
    /**
     * titleText and contentText hold the latest text of the edit fields and are updated only by
     * the watchers below. They start empty, so commit sees no input until the user types.
     */
    private String titleText = "";
    private String contentText = "";

    private ImageView quitButton;
    private TextView titleView;
    private EditText titleEdit;
    private EditText contentEdit;

    private void readIntentExtras() {
        Intent intent = getIntent();

        presetTitle = intent.getStringExtra("title");
        feedbackType = intent.getStringExtra("type");
    }

    private void initViews() {
        quitButton = this.findViewById(ULResource.getId(this, "ul_feedback_btn_quit"));
        titleView = this.findViewById(ULResource.getId(this, "ul_feedback_title"));
        // The preset title labels the screen header and does not fill the title edit field, so
        // titleText stays empty until the user types a title.
        titleView.setText(presetTitle);

        titleEdit = this.findViewById(ULResource.getId(this, "ul_feedback_edit_title"));
        contentEdit = this.findViewById(ULResource.getId(this, "ul_feedback_edit_content"));

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied on every change so commit needs no view lookups; clearing the field sets
                // it back to an empty string.
                titleText = s.toString();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same mirroring for the body; commit checks it separately from the title.
                contentText = s.toString();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When ULGuard.check fails, the process is ended before super.onCreate or any layout work
        // runs.
        if (!ULGuard.check(this)) {
            System.exit(0);
            this.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        this.setContentView(ULResource.getLayoutId(this, "ul_activity_feedback"));

        // Extras are read before initViews because initViews puts presetTitle into the header.
        this.readIntentExtras();
        this.initViews();
    }

    public void close(View v) {
        this.finish();
    }

    public void commit(View v) {
        // Both fields are checked first so a fully empty form gets one combined message instead of
        // only the title prompt; TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(contentText)) {
            ULTool.showToast(this, ULLocalizer.getString(this, "ul_please_input_title_and_content", "请输入标题和内容"));
            return;
        }
        if (TextUtils.isEmpty(titleText)) {
            ULTool.showToast(this, ULLocalizer.getString(this, "ul_please_input_title", "请输入标题"));
            return;
        }
        if (TextUtils.isEmpty(contentText)) {
            ULTool.showToast(this, ULLocalizer.getString(this, "ul_please_input_content", "请输入内容"));
            return;
        }
        // The success toast and result follow right after submitFeedback returns, and no outcome
        // from the call is checked.
        ULAccountTask.submitFeedback(feedbackType, titleText, contentText);
        ULTool.showToast(this, ULLocalizer.getString(this, "ul_commit_successfully", "提交成功"));

        Intent intent = new Intent();
        intent.putExtra("commit", true);
        // ULFeedbackListActivity checks request code 1000 and this commit extra, not the result
        // code, and closes itself when the extra is true.
        setResult(1000, intent);
        this.finish();
    }
}
