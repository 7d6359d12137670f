/*
 * Builds a scrolling settings page once per instance, with a close button, a test cop switch and
 * an address field. The switch starts from the stored "isTestCopOpen" flag and passes changes to
 * CopSwitchListener, which reads this panel's address field. Edits in the input keep that field
 * current, so the value saved on confirm is whatever the user typed last.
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

import cn.norrovia.utils.SharedPrefsHelper;

import ui.modulecheck.ModuleLayoutFactory;

public class CopPanel  extends BasePanel{
    public View rootView;
    /**
     * The switch listener and the confirm dialog read this address; each edit in the input
     * replaces it with the input's text.
     */
    public String address = "http://192.168.1.101/android/getdatadebug/";

    public View buildView(Activity activity) {
        // Later calls return the cached view, so the state and listeners from the first build
        // survive when the page is reopened.
        if (this.rootView != null) {
            return this.rootView;
        } else {
            boolean isOpen = SharedPrefsHelper.getInstance().getBoolean(activity, "ul_mc_config", "isTestCopOpen", false);
            final String address = SharedPrefsHelper.getInstance().getString(activity, "ul_mc_config", "testCopAddr", "http://192.168.1.101/android/getdatadebug/");
            ScrollView scrollView = ModuleLayoutFactory.createScrollView(activity);
            ViewGroup vl = ModuleLayoutFactory.createSizedColumn(activity,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View btn_close = ModuleLayoutFactory.createSizedButton(activity, "关闭",
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            btn_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closePage(rootView);
                }
            });
            vl.addView(btn_close);
            ViewGroup switchLayout = ModuleLayoutFactory.createRowLayout(activity);
            TextView tv = ModuleLayoutFactory.createLabel(activity, "测试cop");
            tv.setGravity(Gravity.LEFT);
            Pair<? extends View, Switch> labeledSwitch = ModuleLayoutFactory.createLabeledSwitch(activity, "测试cop开关", 1f);
            final Switch sw = labeledSwitch.second;
            // The state is restored before the listener is attached, so restoring an enabled
            // switch does not open the confirm dialog.
            sw.setChecked(isOpen);
            sw.setOnCheckedChangeListener(new CopSwitchListener(this, activity, sw));
            switchLayout.addView(tv);
            switchLayout.addView(labeledSwitch.first);
            ViewGroup addressLayout = ModuleLayoutFactory.createRowLayout(activity);
            tv = ModuleLayoutFactory.createLabel(activity, "测试cop地址");
            tv.setGravity(Gravity.LEFT);
            final EditText addressInput = ModuleLayoutFactory.createWeightedInputField(activity, "输入测试cop地址", 3f);
            addressInput.setBackgroundColor(Color.WHITE);
            addressInput.setTextColor(Color.BLACK);
            addressInput.setText(address);
            addressInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // This receives the text from before the edit. onTextChanged below then
                    // overwrites the field with the new text, so after each keystroke the field
                    // matches the input.
                    CopPanel.this.address = s.toString();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CopPanel.this.address = s.toString();
                }

                public void afterTextChanged(Editable s) {
                }
            });
            addressLayout.addView(tv);
            addressLayout.addView(addressInput);
            vl.addView(switchLayout);
            vl.addView(addressLayout);
            scrollView.addView(vl);
            // The view is cached here so that the close handler's rootView reference and later
            // buildView calls both use this view.
            this.rootView = scrollView;
            return this.rootView;
        }
    }

}
