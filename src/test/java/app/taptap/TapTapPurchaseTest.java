/*
 * Robolectric tests of the TapTap purchase path, driven from outside: each test logs in, loads pay
 * info and product details, takes a pre-order number, calls pay and opens the checkout screen from
 * the intent the game started. PaymentServer is then marked paid or left unpaid, the checkout is
 * backed out of and paused, and the result is read from the outcomes list that the shared
 * payCallback fills. The handler and the compliance limits are static and shared, so the
 * compliance fields are reset and every opened checkout is destroyed after each test.
 */
package app.taptap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eclipsesource.json.JsonObject;
import com.taptap.payment.checkout.page.TapCheckoutActivity;
import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.sdk.compliance.TapTapCompliance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.norrovia.base.NorroViaManager;
import sdk.online.LoginResult;
import sdk.online.OnlineGameManager;
import sdk.online.PayCallback;
import sdk.online.PayResult;
import sdk.online.ProductInfo;
import sdk.online.ResultCallback;
import standin.GameActivity;
import standin.PaymentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TapTapPurchaseTest {
    /**
     * The game activity returned by startApp; openCheckout reads the intents it has started.
     */
    private GameActivity game;
    private TapTapPayHandler handler;
    /**
     * Callback results in arrival order, as "success", "cancel" or "fail:<error>"; tests compare
     * the whole list, so an unexpected extra callback also fails them.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Every checkout controller opened by openCheckout, stopped and destroyed in defaults so no
     * screen outlives its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * One callback for all tests, which turns each result into an outcomes entry.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess(PayResult result) {
            outcomes.add("success");
        }

        @Override
        public void onCancel(PayResult result) {
            outcomes.add("cancel");
        }

        @Override
        public void onFail(PayResult result, String error) {
            // The error text is kept so tests can check the exact message, e.g.
            // "fail:payCode不能为空".
            outcomes.add("fail:" + error);
        }
    };

    /** The start's online login, pay info and TapTap products, as the registration runs them. */
    @Before
    public void startLoggedIn() {
        game = TestSupport.startApp();
        handler = NorroViaManager.taptapPayHandler;
        // A one-element array because the anonymous callbacks can only capture effectively final
        // locals, yet they must set the flag.
        final boolean[] ready = new boolean[1];
        OnlineGameManager.login("taptap", new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                OnlineGameManager.doGetOnlinePayInfo(new ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject payInfo) {
                        // The pay info is stored on the handler before the product query is
                        // issued.
                        handler.payInfo = payInfo;
                        handler.queryProductList();
                        ready[0] = true;
                    }

                    // An empty fail leaves ready false, so the wait below does not pass on a
                    // failed pay-info fetch.
                    @Override
                    public void fail(String error) {
                    }
                });
            }

            // A failed login likewise never sets ready.
            @Override
            public void fail(String error) {
            }
        });
        // Both conditions are needed: ready is set as soon as the query is issued, but the product
        // details arrive later; two entries are expected.
        TestSupport.await(() -> ready[0] && handler.productDetailsMap.size() == 2);
    }

    @After
    public void defaults() {
        // These compliance fields are static, so the limit tests' values would otherwise leak into
        // later tests.
        TapTapCompliance.nextCheck = null;
        TapTapCompliance.monthlyLimit = 40000;
        for (ActivityController<?> screen : screens) {
            screen.stop().destroy();
        }
    }

    /**
     * Waits until the game has started an activity, takes that intent off the queue, and runs
     * TapCheckoutActivity through its full setup with it.
     */
    private ActivityController<TapCheckoutActivity> openCheckout() {
        // peek leaves the intent queued; getNextStartedActivity below consumes it, so a later call
        // sees the next start.
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<TapCheckoutActivity> checkout = Robolectric.buildActivity(TapCheckoutActivity.class, intent).setup();
        screens.add(checkout);
        return checkout;
    }

    /**
     * Picks the newest order by the number after an id's first character, so "o10" beats "o9" even
     * though string order would not; returns null when there are no orders, and parseInt throws on
     * an id that is not one character plus digits.
     */
    private static String lastOrder() {
        String last = null;
        for (String id : PaymentServer.orders.keySet()) {
            if (last == null || Integer.parseInt(id.substring(1)) > Integer.parseInt(last.substring(1))) {
                last = id;
            }
        }
        return last;
    }

    /** The pre-order number that the server issues for the pay point, which the game pays and queries with. */
    private static String preOrder(String payId) {
        // The fail branch also fills the slot, with a "fail:" prefix, so the wait ends and the
        // caller sees the error instead of hanging.
        final String[] orderNo = new String[1];
        OnlineGameManager.preOrder(payId, "ext", new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                orderNo[0] = result;
            }

            @Override
            public void fail(String error) {
                orderNo[0] = "fail:" + error;
            }
        });
        TestSupport.await(() -> orderNo[0] != null);
        return orderNo[0];
    }

    private static int queryOrder(String orderId) {
        // -9 marks "no answer yet"; the wait ends on any code the query reports.
        final int[] state = {-9};
        OnlineGameManager.queryOrder(orderId, (code, msg) -> state[0] = code);
        TestSupport.await(() -> state[0] != -9);
        return state[0];
    }

    @Test
    public void aPaidPurchaseReachesThePayCallbackIsFinishedAndItsOrderQueriesPaid() {
        // Snapshot of the month's paid total; the purchase must raise it by exactly the pay
        // point's price, 600.
        int paidBefore = TapTapCompliance.paidThisMonth;
        String orderNo = preOrder("1");
        OnlineGameManager.pay("1", orderNo, "ext", payCallback);
        ActivityController<TapCheckoutActivity> checkout = openCheckout();
        String order = lastOrder();
        // Pay point "1" must reach the server as product gems_60.
        assertEquals("gems_60", PaymentServer.orders.get(order).getString("goods_open_id", null));
        // The transaction is paid on the server before the checkout is left, so closing the screen
        // finds a paid order.
        PaymentServer.markPaid(PaymentServer.orders.get(order).getString("transaction_id", ""));
        // Back then pause is how the checkout is closed; the outcome only arrives after the pause.
        checkout.get().onBackPressed();
        checkout.pause();
        TestSupport.await(() -> !outcomes.isEmpty());
        assertEquals(List.of("success"), outcomes);
        TestSupport.await(() -> TapTapCompliance.paidThisMonth == paidBefore + 600);
        // After success the order is also finished on the server, not just reported.
        TestSupport.await(() -> "FINISHED".equals(PaymentServer.orders.get(order).getString("status", null)));

        assertEquals(1, queryOrder(orderNo));
        // Queries go by order number: a fresh pre-order for the same pay point answers -2, not the
        // earlier 1.
        assertEquals("a later pre-order with no purchase", -2, queryOrder(preOrder("1")));
    }

    @Test
    public void leavingTheCheckoutUnpaidCancelsAndTheOrderIsUnpaid() {
        String orderNo = preOrder("2");
        OnlineGameManager.pay("2", orderNo, "ext", payCallback);
        ActivityController<TapCheckoutActivity> checkout = openCheckout();
        checkout.get().onBackPressed();
        checkout.pause();
        TestSupport.await(() -> !outcomes.isEmpty());
        assertEquals(List.of("cancel"), outcomes);
        // Leaving unpaid leaves the server order PENDING, and the query below answers 0.
        assertEquals("PENDING", PaymentServer.orders.get(lastOrder()).getString("status", null));

        assertEquals(0, queryOrder(orderNo));
    }

    @Test
    public void thePaymentLimitDecidesWhetherThePurchaseStarts() {
        // Each row pairs a compliance answer (null, "cancel", "fail") with the single fail outcome
        // it must produce; none of them lets the purchase start.
        String[][] cases = {{null, "fail:checkPaymentLimit:onSuccess:status=false"}, {"cancel", "fail:checkPaymentLimit:onCancel"},
                {"fail", "fail:checkPaymentLimit:onFail:TapTapException(-2, payment limit check failed)"}};
        // A limit of 0 brings the compliance check into every pay below.
        TapTapCompliance.monthlyLimit = 0;
        for (String[] c : cases) {
            outcomes.clear();
            TapTapCompliance.nextCheck = c[0];
            // A fresh order number per case via nanoTime, so no case reuses another's order.
            OnlineGameManager.pay("1", "req-" + System.nanoTime(), "ext", payCallback);
            TestSupport.await(() -> !outcomes.isEmpty());
            assertEquals(c[1], outcomes.get(0));
        }
    }

    /**
     * Four refusals, expected in this order: pay point "3" has pay code starter_pack with no
     * product details, an empty pay code, a non-numeric price "six", and an empty product map.
     */
    @Test
    public void unsellablePayPointsAreRefused() {
        OnlineGameManager.pay("3", "req-" + System.nanoTime(), "ext", payCallback);
        handler.doPay("o1", new ProductInfo("5", "", "600", "x", "x"), "acc", payCallback);
        handler.doPay("o1", new ProductInfo("5", "gems_60", "six", "x", "x"), "acc", payCallback);
        // Copied before clearing, since clear empties the handler's own map, and restored
        // afterwards so the shared handler keeps its two products.
        Map<String, ProductDetails> saved = new HashMap<>(handler.productDetailsMap);
        handler.productDetailsMap.clear();
        handler.doPay("o1", new ProductInfo("1", "gems_60", "600", "x", "x"), "acc", payCallback);
        handler.productDetailsMap.putAll(saved);

        assertEquals(List.of("fail:未找到payCode对应的商品信息:starter_pack", "fail:payCode不能为空", "fail:商品价格异常:six", "fail:不存在任何渠道商品配置"), outcomes);
    }
}
