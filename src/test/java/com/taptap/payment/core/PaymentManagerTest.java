/*
 * Tests PaymentManager through TapTapPayment.pay, with the listener recording each callback in
 * order in steps. A generic method opens GenericActivity, which starts a browser ACTION_VIEW on
 * PaymentServer's /pay/ URL. Coming back to the page, whether by resume or by an authCode deep
 * link, triggers the confirmation. The tests cover success, an unpaid trade, the auth-code return,
 * failures before and at the provider, and the server's method map.
 */
package com.taptap.payment.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.taptap.payment.core.api.TapTapPayment;
import com.taptap.payment.core.api.TapTapPaymentListener;
import com.taptap.payment.core.api.bean.TapTapPayInfoBean;
import com.taptap.payment.core.payments.GenericActivity;
import com.taptap.payment.core.payments.PaymentManager;
import com.taptap.payment.protocol.bean.PaymentBusinessType;
import com.taptap.payment.protocol.bean.PaymentMethodBean;
import com.taptap.payment.protocol.bean.TapTapPriceBean;
import com.taptap.payment.protocol.bean.TapTapTransaction;
import com.taptap.payment.protocol.error.ErrorCode;
import com.taptap.payment.protocol.error.PaymentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.GameActivity;
import standin.PaymentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    private GameActivity game;
    /**
     * Callback order as recorded, for example ["created", "process", "success:SUCCESS"].
     */
    private final List<String> steps = new ArrayList<>();
    private PaymentException failure;
    private TapTapTransaction created;
    private final List<ActivityController<GenericActivity>> pages = new ArrayList<>();

    private final TapTapPaymentListener listener = new TapTapPaymentListener() {
        @Override
        public void onCreated(TapTapTransaction transaction) {
            created = transaction;
            steps.add("created");
        }

        @Override
        public void onProcess(TapTapTransaction transaction) {
            steps.add("process");
        }

        @Override
        public void onSuccess(TapTapTransaction transaction) {
            steps.add("success:" + transaction.getStatus());
        }

        @Override
        public void onFailure(TapTapTransaction transaction, PaymentException exception) {
            failure = exception;
            steps.add("failure");
        }
    };

    @Before
    public void start() {
        game = TestSupport.startApp();
    }

    @After
    public void closePages() {
        for (ActivityController<GenericActivity> page : pages) {
            page.pause().stop().destroy();
        }
    }

    private TapTapPayInfoBean payInfo(String method, PaymentMethodBean.Type type, String amount) {
        return new TapTapPayInfoBean(game, null, "order-" + method, PaymentBusinessType.DEFAULT, method, type, null, null,
                new TapTapPriceBean(amount, "CNY"), "60 gems", null);
    }

    /** The provider's page opened in the browser; the player comes back to the app. */
    private ActivityController<GenericActivity> openProviderPage() {
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<GenericActivity> page = Robolectric.buildActivity(GenericActivity.class, intent).setup();
        pages.add(page);
        Intent browser = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://127.0.0.1:" + PaymentServer.PORT + "/pay/"));
        return page;
    }

    private static void leaveAndComeBack(ActivityController<GenericActivity> page) {
        // The game and page stop, then the page restarts, as after a return from the browser; the
        // page's resume is what starts the status check.
        TestSupport.game.pause().stop();
        page.pause().stop();
        page.start().resume();
    }

    @Test
    public void aGenericPaymentPaidOnItsPageSucceeds() {
        TapTapPayment.INSTANCE.pay(payInfo("upi", PaymentMethodBean.Type.CHECKOUT_PAYMENT, "600"), listener);
        ActivityController<GenericActivity> page = openProviderPage();
        PaymentServer.markPaid(created.getTransactionId());
        leaveAndComeBack(page);
        TestSupport.await(() -> steps.contains("success:SUCCESS"));
        // The exact order matters: created, then process, then success with status SUCCESS.
        assertEquals(List.of("created", "process", "success:SUCCESS"), steps);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void anUnpaidPaymentIsNotConfirmed() {
        TapTapPayment.INSTANCE.pay(payInfo("upi", PaymentMethodBean.Type.CHECKOUT_PAYMENT, "600"), listener);
        leaveAndComeBack(openProviderPage());

        TestSupport.await(() -> failure != null);
        assertEquals("Trade is not paid", failure.getMessage());
        // A failed confirmation leaves the server's status at PROCESSING.
        assertEquals("PROCESSING", PaymentServer.transactions.get(created.getTransactionId()).getString("status", null));
    }

    @Test
    public void theAuthCodeReturnAuthorizesTheTransaction() {
        TapTapPayment.INSTANCE.pay(payInfo("upi", PaymentMethodBean.Type.AUTO_DEBIT_ADD, "100"), listener);
        ActivityController<GenericActivity> page = openProviderPage();
        PaymentServer.markPaid(created.getTransactionId());
        TestSupport.game.pause().stop();
        page.pause().stop();
        // The deep link with authCode=A1 is delivered between stop and start, as a browser's
        // return redirect would be, and it authorizes the AUTO_DEBIT_ADD transaction.
        page.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.taptap.payment://com.calronia.app/generic/result?authCode=A1")));
        page.start().resume();

        TestSupport.await(() -> steps.contains("success:SUCCESS"));
    }

    @Test
    public void failuresBeforeAndAtTheProviderReachTheListener() {
        TapTapPayment.INSTANCE.pay(payInfo("paypal", PaymentMethodBean.Type.CHECKOUT_PAYMENT, "600"), listener);
        TestSupport.await(() -> failure != null);
        // paypal fails with NOT_SUPPORT_PAYMENT before any transaction is made.
        assertEquals(ErrorCode.NOT_SUPPORT_PAYMENT, failure.getCode());

        failure = null;
        TapTapPayment.INSTANCE.pay(payInfo("upi", PaymentMethodBean.Type.CHECKOUT_PAYMENT, "0"), listener);
        TestSupport.await(() -> failure != null);
        // An amount of "0" fails at creation, so onCreated never runs.
        assertTrue(failure.getMessage(), failure.getMessage().startsWith("Create Transaction Failed"));
        assertFalse(steps.contains("created"));

        failure = null;
        TapTapPayment.INSTANCE.pay(payInfo("netbanking", PaymentMethodBean.Type.CHECKOUT_PAYMENT, "600"), listener);
        TestSupport.await(() -> failure != null);
        // netbanking reaches the provider and fails there with the network message and
        // PAYMENT_FAILED.
        assertEquals("网络异常，请稍后重试", failure.getMessage());
        assertEquals(ErrorCode.PAYMENT_FAILED, failure.getCode());
    }

    @Test
    public void theServersMethodMapDecidesTheProvider() {
        // Waits because support for a method is only reported once the method map is in place;
        // paypal stays unsupported.
        TestSupport.await(() -> PaymentManager.INSTANCE.isPaymentMethodSupported("UPI"));
        assertFalse(PaymentManager.INSTANCE.isPaymentMethodSupported("paypal"));
    }
}
