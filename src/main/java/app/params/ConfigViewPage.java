/*
 * Shows the entries of the global ULConfig object as "name:value" lines in a selectable text view,
 * under a text field that filters them by name. createView builds the view tree once and keeps it
 * in root, and renderConfig draws the text both on creation and after every edit of the filter
 * field. renderConfig reads both keywordInput and resultView, so those fields must be set before
 * it first runs.
 */
package app.params;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Iterator;

import ui.modulecheck.ModuleLayoutFactory;

/** Displays ULConfig entries and supports keyword filtering. */
public class ConfigViewPage extends BasePanel {
    public View root;
    public EditText keywordInput;
    public TextView resultView;

    @Override
    public View createView(Activity context) {
        // A second call returns the cached tree, so widgets and listeners are not created or
        // attached twice.
        if (root != null) {
            return root;
        }
        final ViewGroup layout = ModuleLayoutFactory.createVerticalLayout(context);
        final ViewGroup filterRow = ModuleLayoutFactory.createRowLayout(context);
        keywordInput =
                ModuleLayoutFactory.createClearableInputField(
                        context, "参数关键词", 1.0f, true);
        final View closeButton = ModuleLayoutFactory.createButton(context, "关闭");
        filterRow.addView(keywordInput);
        filterRow.addView(closeButton);
        resultView =
                ModuleLayoutFactory.createSelectableText(context, "这里显示参数配置信息",
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        // This has to come after keywordInput and resultView are assigned, because renderConfig
        // dereferences both; it fills the text before the user types anything.
        renderConfig();
        layout.addView(filterRow);
        layout.addView(resultView);
        keywordInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            final CharSequence s, final int start, final int count, final int after) {}

                    @Override
                    public void onTextChanged(
                            final CharSequence s, final int start, final int before, final int count) {}

                    @Override
                    public void afterTextChanged(final Editable s) {
                        // Each edit rebuilds the whole text from ULConfig.getConfig() as it is at
                        // that moment, so the display also picks up config changes made since the
                        // last keystroke.
                        renderConfig();
                    }
                });
        // The lambda reads root when the button is clicked, and by then root has been assigned at
        // the end of this method.
        closeButton.setOnClickListener(v -> closePage(root));
        root = layout;
        return layout;
    }

    /** Appends one config member as a display line. */
    public final void appendMember(final StringBuilder builder, final JsonObject.Member member) {
        // String values are appended unquoted through asString, and any other value uses its JSON
        // text: a string v under key k gives "k:v", the number 3 gives "k:3", and an array gives
        // "k:[1,2]".
        final JsonValue value = member.getValue();
        if (value.isString()) {
            builder.append(String.format("%s:%s\n", member.getName(), value.asString()));
        } else {
            builder.append(String.format("%s:%s\n", member.getName(), value.toString()));
        }
    }

    /** Renders the current ULConfig as key-value display lines. */
    public final void renderConfig() {
        // With no config, the method returns without touching resultView, so the placeholder or
        // the last rendered text stays on screen.
        if (ULConfig.getConfig() == null) {
            return;
        }
        final String keyword = keywordInput.getText().toString().toLowerCase();
        Iterator<JsonObject.Member> iterator = ULConfig.getConfig().iterator();
        StringBuilder stringBuilder = new StringBuilder();
        if (keyword == null || keyword.isEmpty()) {
            while (iterator.hasNext()) {
                appendMember(stringBuilder, iterator.next());
            }
        } else {
            while (iterator.hasNext()) {
                JsonObject.Member member = iterator.next();
                // Matching is case-insensitive and looks only at member names, so the keyword
                // "Time" matches "timeout" but not a member whose value contains "time".
                if (member.getName().toLowerCase().contains(keyword)) {
                    appendMember(stringBuilder, member);
                }
            }
        }
        // Every comma in the assembled text is followed by a line break, including commas inside
        // values, so "k:[1,2]" is shown as "k:[1," on one line and "2]" on the next.
        resultView.setText(stringBuilder.toString().replace(",", ",\n"));
    }
}
