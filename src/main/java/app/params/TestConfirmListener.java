package app.params;

import android.view.View;

import cn.norrovia.utils.DialogUtil;
import cn.norrovia.utils.PreferencesUtil;

/**
 * 确认开启测试统计后保存开关与测试参数。
 */
public class TestConfirmListener implements DialogUtil.OnButtonClickListener {
    public final TestSwitchListener switchListener;

    public TestConfirmListener(TestSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(View view) {
        // Stores the flag and all three current panel values together. Values typed while the
        // switch was off are therefore saved here too.
        PreferencesUtil.getInstance().putBoolean(switchListener.activity, "ul_mc_config", "isTestAccountOpen", true);
        PreferencesUtil.getInstance().putString(switchListener.activity, "ul_mc_config", "testAccountAddr", switchListener.panel.testAddress);
        PreferencesUtil.getInstance().putString(switchListener.activity, "ul_mc_config", "testAccountId", switchListener.panel.testId);
        PreferencesUtil.getInstance().putString(switchListener.activity, "ul_mc_config", "testUserId", switchListener.panel.testUserId);
    }
}
