package com.calronia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taptap.payment.wechat.WechatPayActivity;

/**
 * WeChat answers a payment at this activity of the app's package; the answer is handed on to the
 * waiting WechatPayActivity, which takes it in onNewIntent.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent payment = new Intent(getIntent());
        payment.setClass(this, WechatPayActivity.class);
        payment.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(payment);
        finish();
    }
}
