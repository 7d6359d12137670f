/*
 * Guards turning on test statistics. The address, id and user id held by TestAccountPanel must
 * each be non-null and non-empty, checked in that order, and the first failure shows its own
 * message and turns the switch back off. If all three pass, it opens a confirm dialog showing the
 * address and id, with TestCancelListener and TestConfirmListener as the button handlers, both
 * given this object. Turning the switch off stores false at once.
 */
package app.params;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULTool;

/**
 * 调试模式配置面板中测试统计开关的监听逻辑。
 */
public class TestSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TestAccountPanel panel;
    public final Activity activity;
    public final Switch switchView;

    public TestSwitchListener(TestAccountPanel panel, Activity activity, Switch switchView) {
        this.panel = panel;
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (panel.testAddress == null || "".equals(panel.testAddress)) {
                ULTool.showMessage(activity, "测试界面", "测试地址不能为空");
                // Turning the switch back off calls this listener again with false, so the stored
                // flag is also cleared.
                switchView.setChecked(false);
                return;
            } else if (panel.testId == null || "".equals(panel.testId)) {
                ULTool.showMessage(activity, "测试界面", "测试id不能为空");
                switchView.setChecked(false);
                return;
            } else if (panel.testUserId == null || "".equals(panel.testUserId)) {
                ULTool.showMessage(activity, "测试界面", "测试用户id不能为空");
                switchView.setChecked(false);
                return;
            }
            DialogHelper.getInstance().showDialog(
                    activity,
                    "开启测试统计功能，会将数据上传至测试服务器，请谨慎开启，策略将在下次启动时生效,请检查测试地址：" + panel.testAddress + ";测试id：" + panel.testId,
                    "取消",
                    "确定",
                    new TestCancelListener(this),
                    new TestConfirmListener(this)
            );
        } else {
            SharedPrefsHelper.getInstance().putBoolean(activity, "ul_mc_config", "isTestAccountOpen", false);
        }
    }
}
