package com.taptap.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.calronia.app.wxapi.WXPayEntryActivity;
import com.taptap.payment.alipaycn.AlipayCNNativeActivity;
import com.taptap.payment.alipaycn.AlipayCNWebActivity;
import com.taptap.payment.core.api.TapTapPayment;
import com.taptap.payment.core.api.TapTapPaymentListener;
import com.taptap.payment.core.api.bean.TapTapPayInfoBean;
import com.taptap.payment.protocol.bean.PaymentBusinessType;
import com.taptap.payment.protocol.bean.PaymentMethodBean;
import com.taptap.payment.protocol.bean.TapTapPriceBean;
import com.taptap.payment.protocol.bean.TapTapTransaction;
import com.taptap.payment.protocol.error.ErrorCode;
import com.taptap.payment.protocol.error.PaymentException;
import com.taptap.payment.wechat.WechatH5PayActivity;
import com.taptap.payment.wechat.WechatPayActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.GameActivity;
import standin.PaymentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PaymentProvidersTest {
    private GameActivity game;
    private TapTapTransaction created;
    private String outcome;
    private PaymentException failure;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * onFailure sets failure before outcome, because tests wait on outcome != null and then read
     * failure.
     */
    private final TapTapPaymentListener listener = new TapTapPaymentListener() {
        @Override
        public void onCreated(TapTapTransaction transaction) {
            created = transaction;
        }

        @Override
        public void onSuccess(TapTapTransaction transaction) {
            outcome = "success";
        }

        @Override
        public void onFailure(TapTapTransaction transaction, PaymentException exception) {
            failure = exception;
            outcome = "failure";
        }
    };

    @Before
    public void start() {
        game = TestSupport.startApp();
    }

    @After
    public void defaults() {
        // PayTask.nextResultStatus is static, so it goes back to "6001" here and one test's
        // setting does not carry over into another.
        PayTask.nextResultStatus = "6001";
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private void pay(String method) {
        // Reset before every payment, because a test may pay several times and each time waits on
        // outcome != null.
        outcome = null;
        failure = null;
        created = null;
        // Every payment is 600 CNY for "60 gems", with the order id "order-" plus the method name.
        TapTapPayment.INSTANCE.pay(new TapTapPayInfoBean(game, null, "order-" + method, PaymentBusinessType.DEFAULT, method,
                PaymentMethodBean.Type.CHECKOUT_PAYMENT, null, null, new TapTapPriceBean("600", "CNY"), "60 gems", null), listener);
    }

    private <T extends android.app.Activity> ActivityController<T> openScreen(Class<T> type) {
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    @Test
    public void alipayAppPayGoesThroughToAConfirmedPayment() {
        PayTask.nextResultStatus = "9000";
        pay("alipay_cn_app");
        TestSupport.await(() -> created != null);
        // Marked paid before the screen opens, so the confirmation query after Alipay's "9000"
        // finds the trade paid.
        PaymentServer.markPaid(created.getTransactionId());
        openScreen(AlipayCNNativeActivity.class);

        TestSupport.await(() -> outcome != null);
        assertEquals("success", outcome);
        // The last PayTask request must carry the transaction id as out_trade_no.
        assertTrue(PayTask.requests.get(PayTask.requests.size() - 1).contains("out_trade_no=" + created.getTransactionId()));
    }

    @Test
    public void alipayResultCodesDecideTheOutcome() {
        // Pairs of Alipay result status and expected code name or message; for "8000" the failure
        // is checked by its message "Trade is not paid".
        String[][] cases = {{"6001", "PAYMENT_CANCEL"}, {"6002", "NETWORK_ERROR"}, {"4000", "PAYMENT_FAILED"}, {"8000", "Trade is not paid"}};
        for (String[] c : cases) {
            PayTask.nextResultStatus = c[0];
            pay("alipay_cn_app");
            openScreen(AlipayCNNativeActivity.class);
            TestSupport.await(() -> outcome != null);
            assertEquals(c[0], "failure", outcome);
            assertTrue(c[0] + " " + failure, failure.getCode().name().equals(c[1]) || failure.getMessage().equals(c[1]));
        }
    }

    @Test
    public void alipayWapPayIsTakenOverInTheWebView() {
        PayTask.nextResultStatus = "6001";
        pay("alipay_cn_wap");
        AlipayCNWebActivity page = openScreen(AlipayCNWebActivity.class).get();
        WebView web = page.findViewById(com.taptap.payment.alipaycn.R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/alipay/cashier?order="));
        // Handing the cashier URL to the page's WebViewClient makes the client take it over, and
        // with status "6001" that ends in PAYMENT_CANCEL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);

        TestSupport.await(() -> outcome != null);
        assertEquals(ErrorCode.PAYMENT_CANCEL, failure.getCode());
    }

    @Test
    public void wechatAppPayWithoutWechatReportsNotInstalled() {
        // No WeChat package is installed here, so the app payment fails as not installed.
        pay("wechat_pay_app");
        openScreen(WechatPayActivity.class);
        TestSupport.await(() -> outcome != null);
        assertEquals(ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED, failure.getCode());

        // The native WeChat method fails with a params error without a screen being opened.
        pay("wechat_pay_native");
        TestSupport.await(() -> outcome != null);
        assertEquals(ErrorCode.PAYMENT_PARAMS_ERROR, failure.getCode());
    }

    @Test
    public void wechatAnswersThroughTheEntryActivityAndThePaymentIsConfirmed() throws Exception {
        // The device has the WeChat app, signed as WeChat's SDK expects.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(game.getPackageManager()).installPackage(wechat);

        pay("wechat_pay_app");
        ActivityController<WechatPayActivity> screen = openScreen(WechatPayActivity.class);
        PaymentServer.markPaid(created.getTransactionId());

        // WeChat answers the app's entry activity, as its SDK's message channel sends it.
        PayResp answer = new PayResp();
        // errCode 0 is WeChat's success code; prepayId and extData tie the answer to this
        // transaction.
        answer.errCode = 0;
        answer.prepayId = "wx" + created.getTransactionId();
        answer.extData = "taptap_payment_wechat_pay_ext_data";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?payresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(game, args));
        Intent toEntry = shadowOf(game).getNextStartedActivity();
        // Other started intents are skipped until the one aimed at WXPayEntryActivity comes up.
        while (!WXPayEntryActivity.class.getName().equals(toEntry.getComponent().getClassName())) {
            toEntry = shadowOf(game).getNextStartedActivity();
        }
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, toEntry).setup();
        // The entry activity finishes at once, and the intent it starts is passed to the waiting
        // WechatPayActivity through newIntent.
        assertTrue(entry.get().isFinishing());
        screen.newIntent(shadowOf(entry.get()).getNextStartedActivity());

        TestSupport.await(() -> outcome != null);
        assertEquals("success", outcome);
    }

    @Test
    public void wechatH5PayOpensThePayPageAndConfirmsOnReturn() {
        pay("wechat_pay_h5");
        ActivityController<WechatH5PayActivity> page = openScreen(WechatH5PayActivity.class);
        Intent browser = shadowOf(page.get()).getNextStartedActivity();
        assertTrue(browser.getDataString().contains("/wechat/h5?order=" + created.getTransactionId()));
        PaymentServer.markPaid(created.getTransactionId());
        // Pausing and resuming stands in for returning from the browser, which lets the page
        // confirm the now-paid transaction.
        page.pause().resume();

        TestSupport.await(() -> outcome != null);
        assertEquals("success", outcome);
    }
}
