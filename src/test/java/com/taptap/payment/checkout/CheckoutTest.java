/*
 * Drives TapCheckoutActivity against PaymentServer, with a new transaction created for each test.
 * Tests load the method list, expand and select methods, then pay either through the generic
 * provider page or the card form. They check the result status text and the retry and confirm
 * flows. The child counts the tests assert on the payment list are taken at the fixed
 * w400dp-h900dp screen size.
 */
package com.taptap.payment.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams;
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper;
import com.taptap.payment.checkout.page.TapCheckoutActivity;
import com.taptap.payment.checkout.page.checkout.adapter.PaymentMethodAdapter;
import com.taptap.payment.core.payments.GenericActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.PaymentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class CheckoutTest {
    private String transactionId;
    private ActivityController<TapCheckoutActivity> checkout;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() {
        TestSupport.startApp();
        // A nanoTime-based order id keeps each test's transaction distinct on the shared
        // PaymentServer.
        transactionId = PaymentServer.newTransaction("order-" + System.nanoTime(), "600", "60 gems");
    }

    @After
    public void close() {
        // The checkoutFails flag is static, so it is reset here in case a test left it set.
        PaymentServer.checkoutFails = false;
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private void open() {
        Intent intent = new Intent().putExtra(TapCheckoutActivity.ARG_CHECKOUT_PARAMS,
                new TapTapCheckOutParams(transactionId, "order-1", null));
        checkout = Robolectric.buildActivity(TapCheckoutActivity.class, intent).setup();
    }

    private PaymentMethodAdapter adapter() {
        RecyclerView list = checkout.get().findViewById(R.id.payment_list);
        return (PaymentMethodAdapter) list.getAdapter();
    }

    private String status() {
        TextView status = checkout.get().findViewById(R.id.result_status);
        // Returns "" while the result view is not yet in the layout, so waits on status() can
        // start before the result page exists.
        return status == null ? "" : status.getText().toString();
    }

    private List<String> methods() {
        List<String> out = new ArrayList<>();
        for (Object item : adapter().getDataList()) {
            if (item instanceof PaymentMethodWrapper) {
                PaymentMethodWrapper w = (PaymentMethodWrapper) item;
                // A trailing "*" marks the selected method, as in ["upi*", "alipay_cn_app",
                // "wechat_pay_app"].
                out.add(w.getPaymentMethod().getMethod() + (w.getSelected() ? "*" : ""));
            }
        }
        return out;
    }

    /** The generic provider's page opened; the player pays (or not) and comes back. */
    private void payOnProviderPage(boolean paid) {
        TestSupport.await(() -> shadowOf(checkout.get()).peekNextStartedActivity() != null);
        ActivityController<GenericActivity> page = Robolectric.buildActivity(GenericActivity.class,
                shadowOf(checkout.get()).getNextStartedActivity()).setup();
        screens.add(page);
        if (paid) {
            PaymentServer.markPaid(transactionId);
        }
        // Stopping the game and checkout, then stopping and restarting the provider page before
        // resuming checkout, follows the order of leaving for the provider and coming back;
        // checkout resumes last and then shows the result.
        TestSupport.game.pause().stop();
        checkout.pause().stop();
        page.pause().stop();
        page.start().resume();
        checkout.start().resume();
    }

    @Test
    public void aSelectedMethodPaysAndTheResultPageShowsIt() {
        open();
        TestSupport.await(() -> adapter() != null && adapter().getItemCount() > 0);
        assertEquals(List.of("upi*", "alipay_cn_app", "wechat_pay_app"), methods());

        RecyclerView list = checkout.get().findViewById(R.id.payment_list);
        // With five children laid out, child 4 expands the list from three methods to six.
        TestSupport.await(() -> list.getChildCount() == 5);
        list.getChildAt(4).performClick();
        assertEquals(List.of("upi*", "alipay_cn_app", "wechat_pay_app", "stripe_card", "netbanking", "paypal"), methods());
        TestSupport.await(() -> list.getChildCount() == 7);
        // Child 6 is the inactive method and is not enabled.
        assertFalse("an inactive method cannot be chosen", list.getChildAt(6).isEnabled());

        checkout.get().findViewById(R.id.checkout_pay).performClick();
        TestSupport.await(() -> status().equals("支付中…"));
        payOnProviderPage(true);
        TestSupport.await(() -> status().equals("支付成功"));
    }

    @Test
    public void aCardIsEnteredOnTheNewCardPageAndPaid() {
        open();
        TestSupport.await(() -> adapter() != null && adapter().getItemCount() > 0);
        RecyclerView list = checkout.get().findViewById(R.id.payment_list);
        TestSupport.await(() -> list.getChildCount() == 5);
        list.getChildAt(4).performClick();
        TestSupport.await(() -> list.getChildCount() == 7);
        // After expansion, child 4 is stripe_card, and clicking it moves the selection there.
        list.getChildAt(4).performClick();
        assertEquals("stripe_card*", methods().get(3));

        checkout.get().findViewById(R.id.checkout_pay).performClick();
        TestSupport.await(() -> checkout.get().findViewById(R.id.add_card_info_bg) != null);
        TextView product = checkout.get().findViewById(R.id.product_name);
        assertEquals("60 gems", product.getText().toString());
        TestSupport.await(() -> checkout.get().findViewById(R.id.content).getHeight() > 0);

        // Closing the card page returns to the six-method list with stripe_card still selected.
        checkout.get().findViewById(R.id.close).performClick();
        TestSupport.await(() -> checkout.get().findViewById(R.id.payment_list) != null && methods().size() == 6);
        assertEquals("stripe_card*", methods().get(3));
        checkout.get().findViewById(R.id.checkout_pay).performClick();
        TestSupport.await(() -> checkout.get().findViewById(R.id.add_card_info_bg) != null);

        // The card module's form: the pay button stays dimmed until the card is valid.
        View form = checkout.get().findViewById(R.id.tc_create_new_card_view);
        View pay = checkout.get().findViewById(R.id.pay);
        assertTrue(form.isShown());
        pay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an empty card stays on the page", form.isShown());
        // By the Luhn sum, 4242 4242 4242 4242 gives eight pairs of 2 + (4×2) = 10, total 80,
        // which is valid; ending in 1 gives 79, which is not.
        field(form, "卡号").setText("4242 4242 4242 4241");
        field(form, "有效期 MM/YY").setText("12/99");
        field(form, "CVC").setText("123");
        assertFalse("the Luhn check fails", pay.isEnabled());
        // A disabled pay button is dimmed to alpha 0.5.
        assertEquals(0.5f, pay.getAlpha(), 0f);
        field(form, "卡号").setText("4242 4242 4242 4242");
        assertTrue(pay.isEnabled());
        pay.performClick();

        TestSupport.await(() -> status().startsWith("支付失败"));
        // The server receives the card number with its spaces stripped; the card payment first
        // reports a failure, which the confirm flow then resolves once the transaction is marked
        // paid.
        assertEquals("4242424242424242", PaymentServer.cardPayments.get(transactionId).getString("number", null));
        View confirm = checkout.get().findViewById(R.id.result_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        PaymentServer.markPaid(transactionId);
        confirm.performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> status().equals("支付成功"));
    }

    /**
     * Finds the form field by its hint; every child of the form is cast to EditText, and an
     * AssertionError is thrown when no child carries the hint.
     */
    private static EditText field(View form, String hint) {
        ViewGroup fields = (ViewGroup) form;
        for (int i = 0; i < fields.getChildCount(); i++) {
            EditText field = (EditText) fields.getChildAt(i);
            if (hint.contentEquals(field.getHint())) {
                return field;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    @Test
    public void aFailedLoadOffersRetry() {
        // The first checkout load fails and shows the retry button; once the flag is cleared,
        // retry loads the methods and hides the button.
        PaymentServer.checkoutFails = true;
        open();
        TestSupport.await(() -> checkout.get().findViewById(R.id.retry) != null
                && checkout.get().findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        View retry = checkout.get().findViewById(R.id.retry);

        PaymentServer.checkoutFails = false;
        retry.performClick();
        TestSupport.await(() -> adapter().getItemCount() > 0);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void anUnpaidPaymentIsConfirmedOrCancelledByThePlayer() {
        open();
        TestSupport.await(() -> adapter() != null && adapter().getItemCount() > 0);
        checkout.get().findViewById(R.id.checkout_pay).performClick();
        payOnProviderPage(false);
        TestSupport.await(() -> status().startsWith("支付失败"));
        View confirm = checkout.get().findViewById(R.id.result_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button cancels the payment: the status reports "user cancel" and the server
        // marks the transaction CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.await(() -> status().contains("user cancel"));
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals("CANCELED", PaymentServer.transactions.get(transactionId).getString("status", null));
    }
}
