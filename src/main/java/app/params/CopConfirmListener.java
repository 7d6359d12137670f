/*
 * Confirm handler for the test cop dialog: when clicked, it records in the "ul_mc_config"
 * preferences that test cop is on, and it saves the address that the owning panel currently holds.
 */
package app.params;

import android.view.View;

import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.SharedPrefsHelper;

/**
 * 确认开启测试cop后保存开关与地址。
 */
public class CopConfirmListener implements DialogHelper.ClickListener {
    public final CopSwitchListener switchListener;

    public CopConfirmListener(CopSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(View view) {
        SharedPrefsHelper.getInstance().putBoolean(switchListener.activity, "ul_mc_config", "isTestCopOpen", true);
        SharedPrefsHelper.getInstance().putString(switchListener.activity, "ul_mc_config", "testCopAddr", switchListener.panel.address);
    }
}
