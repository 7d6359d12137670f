/*
 * Shows one of four JSON config snapshots from ConfigSource (default, remote, override or
 * effective) as "name:value" lines, filtered by a name keyword. createView builds the view tree
 * once. It wires a row of mode buttons that recolor themselves, store the chosen mode in the mode
 * field and reload the snapshot. Text edits in the filter field reload the snapshot for the stored
 * mode. loadConfig picks the source and renderConfig formats and filters it through appendMember.
 */
package app.params;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrovia.base.ConfigSource;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Iterator;

import ui.modulecheck.ModuleLayoutFactory;

/** Displays the default, remote, override or effective config with keyword filtering. */
public class ParamCopyPage extends BasePanel {
    /**
     * These values are the only ones that loadConfig's switch recognises.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_REMOTE = 2;
    public static final int MODE_OVERRIDE = 3;
    public static final int MODE_EFFECTIVE = 4;

    public TextView resultView;
    public EditText keywordInput;
    public Button defaultButton;
    public Button remoteButton;
    public Button overrideButton;
    public Button effectiveButton;
    public View root;
    /**
     * The filter-field listener reads this field, so it must always hold the mode of the button
     * currently shown in red; it starts as effective, matching the initial coloring.
     */
    public int mode = MODE_EFFECTIVE;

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

        final ViewGroup modeRow = ModuleLayoutFactory.createRowLayout(context);
        defaultButton = ModuleLayoutFactory.createButton(context, "默认cop");
        remoteButton = ModuleLayoutFactory.createButton(context, "远程cop");
        overrideButton = ModuleLayoutFactory.createButton(context, "覆盖cop");
        effectiveButton = ModuleLayoutFactory.createButton(context, "生效cop(默)");
        // Only the first argument is marked as selected; this initial coloring marks
        // effectiveButton to match the starting value of mode.
        colorButtons(
                effectiveButton, defaultButton, remoteButton, overrideButton);
        modeRow.addView(defaultButton);
        modeRow.addView(remoteButton);
        modeRow.addView(overrideButton);
        modeRow.addView(effectiveButton);

        resultView =
                ModuleLayoutFactory.createSelectableText(context, "这里显示参数配置信息",
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        // This has to come after keywordInput and resultView are assigned, because renderConfig
        // dereferences both.
        loadConfig(mode);
        layout.addView(filterRow);
        layout.addView(modeRow);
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
                        // Each edit fetches the snapshot again from ConfigSource for the stored
                        // mode rather than reusing a cached copy.
                        loadConfig(mode);
                    }
                });
        closeButton.setOnClickListener(v -> closePage(root));
        defaultButton.setOnClickListener(
                v -> {
                    // Each handler recolors the buttons with its own button first, then stores the
                    // mode before loading, so later filter edits keep using this source.
                    colorButtons(defaultButton, remoteButton, effectiveButton, overrideButton);
                    mode = MODE_DEFAULT;
                    loadConfig(mode);
                });
        remoteButton.setOnClickListener(
                v -> {
                    colorButtons(remoteButton, defaultButton, effectiveButton, overrideButton);
                    mode = MODE_REMOTE;
                    loadConfig(mode);
                });
        overrideButton.setOnClickListener(
                v -> {
                    colorButtons(overrideButton, remoteButton, defaultButton, effectiveButton);
                    mode = MODE_OVERRIDE;
                    loadConfig(mode);
                });
        effectiveButton.setOnClickListener(
                v -> {
                    colorButtons(effectiveButton, defaultButton, remoteButton, overrideButton);
                    mode = MODE_EFFECTIVE;
                    loadConfig(mode);
                });
        root = layout;
        return layout;
    }

    /** Appends one config member as a display line. */
    public final void appendMember(final StringBuilder builder, final JsonObject.Member member) {
        final JsonValue value = member.getValue();
        if (value.isString()) {
            builder.append(String.format("%s:%s\n", member.getName(), value.asString()));
        } else {
            builder.append(String.format("%s:%s\n", member.getName(), value.toString()));
        }
    }

    /** Colors the first button red (selected) and the others black. */
    public final void colorButtons(final Button... buttons) {
        // Only the button at index 0 turns red and the order of the rest does not matter; an empty
        // call changes nothing.
        for (int index = 0; index < buttons.length; index++) {
            if (index == 0) {
                buttons[index].setTextColor(Color.RED);
            } else {
                buttons[index].setTextColor(Color.BLACK);
            }
        }
    }

    /** Loads a config snapshot by requested mode; unknown modes are ignored. */
    public final void loadConfig(final int mode) {
        // The parameter shadows the mode field, so calling this method directly shows a source
        // without changing which mode later filter edits use.
        JsonObject config;
        switch (mode) {
            case MODE_DEFAULT:
                config = ConfigSource.getDefaultConfig();
                break;
            case MODE_REMOTE:
                config = ConfigSource.getRemoteConfig();
                break;
            case MODE_OVERRIDE:
                config = ConfigSource.getOverrideConfig();
                break;
            case MODE_EFFECTIVE:
                config = ConfigSource.getEffectiveConfig();
                break;
            default:
                // For an unrecognised mode the method returns before rendering, so resultView
                // keeps whatever it showed before.
                return;
        }
        renderConfig(config);
    }

    /** Renders the JSON config as key-value display lines. */
    public final void renderConfig(final JsonObject config) {
        // A missing snapshot clears the text view instead of leaving the previous source's lines
        // visible.
        if (config == null) {
            resultView.setText("");
            return;
        }
        // With the filter lowercased here and each name lowercased below, a keyword such as "Url"
        // matches a member named "baseURL".
        final String keyword = keywordInput.getText().toString().toLowerCase();
        Iterator<JsonObject.Member> iterator = config.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        if (keyword == null || keyword.isEmpty()) {
            while (iterator.hasNext()) {
                appendMember(stringBuilder, iterator.next());
            }
        } else {
            while (iterator.hasNext()) {
                JsonObject.Member member = iterator.next();
                // Only member names are tested; values are never searched.
                if (member.getName().toLowerCase().contains(keyword)) {
                    appendMember(stringBuilder, member);
                }
            }
        }
        // Every comma in the assembled text is followed by a line break, including commas inside
        // JSON values, so an object value {"a":1,"b":2} is split after "1,".
        resultView.setText(stringBuilder.toString().replace(",", ",\n"));
    }
}
