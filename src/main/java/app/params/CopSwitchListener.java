/*
 * Reacts to the test cop switch. Turning it on with a null or empty address shows a message and
 * turns the switch back off. Otherwise it opens a confirm dialog whose buttons are handled by
 * CopCancelListener and CopConfirmListener, which read this object's fields. Turning it off stores
 * false right away.
 */
package app.params;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULTool;

/**
 * cop 配置面板中开关的监听逻辑。
 */
public class CopSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final CopPanel panel;
    public final Activity activity;
    public final Switch switchView;

    public CopSwitchListener(CopPanel panel, Activity activity, Switch switchView) {
        this.panel = panel;
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (panel.address == null || "".equals(panel.address)) {
                ULTool.showMessage(activity, "测试界面", "测试地址不能为空");
                // Unchecking the switch here fires this listener again with false, so that call
                // also stores the flag as off.
                switchView.setChecked(false);
                return;
            }
            DialogHelper.getInstance().showDialog(
                    activity,
                    "开启测试cop功能，会修改cop请求地址，修改将在下次启动时生效,请检查测试地址：" + panel.address,
                    "取消",
                    "确定",
                    new CopCancelListener(this),
                    new CopConfirmListener(this)
            );
        } else {
            SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isTestCopOpen", false);
        }
    }
}
