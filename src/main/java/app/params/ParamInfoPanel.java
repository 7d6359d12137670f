/*
 * Shows the parameter configuration lines from ULWebActivity in a selectable text view below a
 * close button. The view is built once and cached. Each later buildView call reuses it but reloads
 * the text, so reopening the page shows current values.
 */
package app.params;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.ULWebActivity;

import java.util.List;

import ui.modulecheck.ModuleLayoutFactory;

/**
 * 参数配置信息面板。
 */
public class ParamInfoPanel extends BasePanel {
    public View rootView;
    public TextView tv_log;

    @Override
    public View buildView(Activity activity) {
        if (rootView != null) {
            refreshLog();
            return rootView;
        }
        ViewGroup vl = ModuleLayoutFactory.createVerticalLayout(activity);
        ViewGroup hl = ModuleLayoutFactory.createRowLayout(activity);
        View btn_close = ModuleLayoutFactory.createButton(activity, "关闭");
        hl.addView(btn_close);
        tv_log = ModuleLayoutFactory.createSelectableText(activity, "这里显示参数配置信息",
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
        refreshLog();
        vl.addView(hl);
        vl.addView(tv_log);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        this.rootView = vl;
        return rootView;
    }

    /**
     * Appends a newline after each line, so the entries "a" and "b" become "a\nb\n". It needs
     * tv_log to be set, so it only works after the first build has created the text view.
     */
    public final void refreshLog() {
        List<String> list = ULWebActivity.getParamConfigInfo();
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append("\n");
        }
        tv_log.setText(sb);
    }
}
