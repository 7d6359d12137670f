/*
 * Confirm handler for the test statistics dialog. On click it turns on "isTestAccountOpen" and
 * saves the panel's current address, id and user id, which TestSwitchListener has just checked are
 * not empty, to the same keys that TestAccountPanel reads when it builds.
 */
package app.params;

import android.view.View;

import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.SharedPrefsHelper;

/**
 * 确认开启测试统计后保存开关与测试参数。
 */
public class TestConfirmListener implements DialogHelper.ClickListener {
    public final TestSwitchListener switchListener;

    public TestConfirmListener(TestSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(View view) {
        SharedPrefsHelper.getInstance().putBoolean(switchListener.activity, "ul_mc_config", "isTestAccountOpen", true);
        SharedPrefsHelper.getInstance().putString(switchListener.activity, "ul_mc_config", "testAccountAddr", switchListener.panel.testAddress);
        SharedPrefsHelper.getInstance().putString(switchListener.activity, "ul_mc_config", "testAccountId", switchListener.panel.testId);
        SharedPrefsHelper.getInstance().putString(switchListener.activity, "ul_mc_config", "testUserId", switchListener.panel.testUserId);
    }
}
