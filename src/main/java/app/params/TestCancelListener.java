/*
 * Cancel handler of a DialogHelper dialog that asks to open test statistics; the click unchecks
 * the switch held by the linked TestSwitchListener.
 */
package app.params;

import android.view.View;

import cn.norrovia.utils.DialogHelper;

/**
 * 取消开启测试统计：开关恢复关闭，由开关监听保存关闭状态。
 */
public class TestCancelListener implements DialogHelper.ClickListener {
    public final TestSwitchListener switchListener;

    public TestCancelListener(TestSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(View view) {
        switchListener.switchView.setChecked(false);
    }
}
