/*
 * Builds a scrolling page for the test statistics settings once per instance: a switch plus
 * address, id and user id fields. Stored values, or ULAccountTask defaults, seed both the inputs
 * and the panel's three fields, which TestSwitchListener validates and TestConfirmListener saves.
 * While the switch is on, each edit is also written straight to the "ul_mc_config" preferences, so
 * changes are kept without toggling again. While it is off, edits only update the fields.
 */
package app.params;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.SharedPrefsHelper;

import ui.modulecheck.ModuleLayoutFactory;

/**
 * 调试模式配置面板。
 */
public class TestAccountPanel extends BasePanel {
    public View rootView;
    /**
     * Holds the current text of the address input; the switch listener reads it for its empty
     * check and for the dialog text.
     */
    public String testAddress;
    /**
     * Holds the current text of the id input; it is also checked for empty before enabling.
     */
    public String testId;
    /**
     * Holds the current text of the user id input; it is also checked for empty before enabling.
     */
    public String testUserId;

    @Override
    public View buildView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }

        boolean isOpen = SharedPrefsHelper.getInstance().getBoolean(activity, "ul_mc_config", "isTestAccountOpen", false);
        final String address = SharedPrefsHelper.getInstance().getString(activity, "ul_mc_config", "testAccountAddr", ULAccountTask.defaultTestAccountAddr);
        final String id = SharedPrefsHelper.getInstance().getString(activity, "ul_mc_config", "testAccountId", ULAccountTask.defaultTestAccountId);
        final String userId = SharedPrefsHelper.getInstance().getString(activity, "ul_mc_config", "testUserId", ULAccountTask.defaultTestUserId);
        // The fields are seeded here because the setText calls below run before the watchers are
        // attached, so those calls do not fill these fields.
        testAddress = address;
        testId = id;
        testUserId = userId;

        ScrollView scrollView = ModuleLayoutFactory.createScrollView(activity);
        ViewGroup vl = ModuleLayoutFactory.createSizedColumn(activity,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View btn_close = ModuleLayoutFactory.createSizedButton(activity, "关闭",
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        vl.addView(btn_close);

        ViewGroup hl1 = ModuleLayoutFactory.createRowLayout(activity);
        TextView tv = ModuleLayoutFactory.createLabel(activity, "测试统计");
        tv.setGravity(Gravity.LEFT);
        Pair<? extends View, Switch> labeledSwitch = ModuleLayoutFactory.createLabeledSwitch(activity, "测试统计开关", 1f);
        final Switch sw = labeledSwitch.second;
        // The state is set before the listener is attached, so restoring an enabled switch does
        // not re-run validation or open the dialog.
        sw.setChecked(isOpen);
        sw.setOnCheckedChangeListener(new TestSwitchListener(this, activity, sw));
        hl1.addView(tv);
        hl1.addView(ModuleLayoutFactory.createSpacer(activity));
        hl1.addView(labeledSwitch.first);

        ViewGroup hl2 = ModuleLayoutFactory.createRowLayout(activity);
        tv = ModuleLayoutFactory.createLabel(activity, "测试统计地址");
        tv.setGravity(Gravity.LEFT);
        final EditText et = ModuleLayoutFactory.createWeightedInputField(activity, "输入测试统计地址", 3f);
        et.setBackgroundColor(Color.WHITE);
        et.setTextColor(Color.BLACK);
        et.setText(address);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This gets the text from before the edit; onTextChanged then replaces it with the
                // new text.
                testAddress = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testAddress = s.toString();
                // The switch is read at edit time, so edits are saved only while it is on. The
                // on/off flag itself is left to the switch listeners.
                if (sw.isChecked()) {
                    // The text is written under testAccountAddr, the same key read when the page
                    // is built, so a page built in a later session shows this text.
                    SharedPrefsHelper.getInstance().putString(activity, "ul_mc_config", "testAccountAddr", testAddress);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        hl2.addView(tv);
        hl2.addView(et);

        ViewGroup hl3 = ModuleLayoutFactory.createRowLayout(activity);
        tv = ModuleLayoutFactory.createLabel(activity, "测试统计id");
        tv.setGravity(Gravity.LEFT);
        final EditText et_id = ModuleLayoutFactory.createWeightedInputField(activity, "输入测试统计id", 3f);
        et_id.setText(id);
        et_id.setBackgroundColor(Color.WHITE);
        et_id.setTextColor(Color.BLACK);
        et_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                testId = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testId = s.toString();
                if (sw.isChecked()) {
                    // The id is saved under testAccountId, the key it is seeded from at the top of
                    // this method.
                    SharedPrefsHelper.getInstance().putString(activity, "ul_mc_config", "testAccountId", testId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        hl3.addView(tv);
        hl3.addView(et_id);

        ViewGroup hl4 = ModuleLayoutFactory.createRowLayout(activity);
        tv = ModuleLayoutFactory.createLabel(activity, "测试用户id");
        tv.setGravity(Gravity.LEFT);
        final EditText et_user = ModuleLayoutFactory.createWeightedInputField(activity, "输入测试用户id", 3f);
        et_user.setText(userId);
        et_user.setBackgroundColor(Color.WHITE);
        et_user.setTextColor(Color.BLACK);
        et_user.addTextChangedListener(new TextWatcher() {
            // There is no pre-edit capture here; onTextChanged alone keeps testUserId current.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testUserId = s.toString();
                if (sw.isChecked()) {
                    // This is the same key that TestConfirmListener writes, so immediate saves and
                    // confirmed saves share one entry.
                    SharedPrefsHelper.getInstance().putString(activity, "ul_mc_config", "testUserId", testUserId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        hl4.addView(tv);
        hl4.addView(et_user);

        vl.addView(hl1);
        vl.addView(hl2);
        vl.addView(hl3);
        vl.addView(hl4);
        scrollView.addView(vl);
        // The view is cached so that later buildView calls and the close handler reuse this page.
        this.rootView = scrollView;
        return rootView;
    }
}
