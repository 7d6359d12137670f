/*
 * Connects the TapTap IAP and compliance SDKs to the game's online payment layer. initialize
 * creates the IAP client and, for an online game, registers a pay method whose calls come back to
 * payWithRequest and queryOrder, then logs in and fetches payInfo. queryProductList turns
 * payInfo's payCodes into a product-details query and caches the answers in productDetailsMap,
 * which doPay needs filled. doPay validates the order and hands off to the limit check,
 * PaymentLimitCallback and PurchaseUpdateListener, which call back into reportPayment and
 * finishPurchase.
 */
package app.taptap;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norrovia.base.Log2;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.taptap.payment.iap.api.FinishPurchaseParams;
import com.taptap.payment.iap.api.FinishPurchaseResponseListener;
import com.taptap.payment.iap.api.ProductDetailsResponseListener;
import com.taptap.payment.iap.api.QueryProductDetailsParams;
import com.taptap.payment.iap.api.TapTapIAP;
import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.payment.iap.api.bean.Purchase;
import com.taptap.payment.protocol.bean.TapPaymentResult;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import sdk.online.ErrorCallback;
import sdk.online.ProductInfo;
import sdk.online.PayResult;
import sdk.online.LoginResult;
import sdk.online.OnlineGameManager;
import sdk.online.PayCallback;
import sdk.online.PayMethod;
import sdk.online.PayOrder;
import sdk.online.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;

/**
 * <p>
 * TapTap支付处理。
 */
public class TapTapPayHandler {
    public static final String TAG = "ULTaptapPay";
    /**
     * Channel name used for the registered pay method, the login call and the order-query request.
     */
    public static final String CHANNEL = "taptap";
    public static final String SDK_NAME = "taptap";
    public static final String DISPLAY_NAME = "TapTap支付";

    public TaptapLoginChannel sdkContext; // SDK上下文环境
    /**
     * Product details keyed by product id, which is the payCode. It is filled asynchronously by
     * queryProductList, so a pay request made before the query answers fails with the empty-map or
     * not-found message.
     */
    public final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    public TapTapIAP iap;

    /**
     * Pay configuration from doGetOnlinePayInfo; it is null until that call succeeds, and
     * queryProductList does nothing while it is null.
     */
    public JsonObject payInfo;

    /**
     * @param context 上下文
     */
    public TapTapPayHandler(TaptapLoginChannel context) {
        sdkContext = context;

        // Runs initialize from the constructor, so the IAP client and the online-game registration
        // exist once the handler is built.
        initialize();
    }

    /**
     * 进行支付。
     *
     * @param channelOrderId 渠道订单ID。
     * @param product        支付的商品。
     * @param accountId      支付的用户ID。
     * @param payCallback    支付结果回调。
     */
    public void doPay(String channelOrderId, ProductInfo product, String accountId, PayCallback payCallback) {
        PayResult payResult = new PayResult(channelOrderId, null, product.getName(), product.getPrice(), product.getExtra());
        // The checks run in order: any cached product, a non-empty payCode, a cached entry for
        // that payCode, then an integer price. The first check that fails calls onFail with the
        // same payResult and returns.
        if (productDetailsMap.size() == 0) {
            payCallback.onFail(payResult, "不存在任何渠道商品配置");

            return;
        }

        String payCode = product.getPayCode();
        if (TextUtils.isEmpty(payCode)) {
            payCallback.onFail(payResult, "payCode不能为空");

            return;
        }

        ProductDetails productDetails = productDetailsMap.get(payCode);
        if (productDetails == null) {
            payCallback.onFail(payResult, "未找到payCode对应的商品信息:" + payCode);

            return;
        }

        String sPrice = product.getPrice();
        int price;
        try {
            // The price must be a plain integer string: "600" gives 600, while "6.00", an empty
            // string or null throws and fails the order.
            price = Integer.parseInt(sPrice);
        } catch (Exception e) {
            e.printStackTrace();

            payCallback.onFail(payResult, "商品价格异常:" + sPrice);

            return;
        }

        // The limit check is asynchronous; everything after it, including billing, continues in
        // PaymentLimitCallback with the same parsed price.
        TapTapCompliance.checkPaymentLimit(
                NorroVia.getCurrentActivity(),
                price,
                new PaymentLimitCallback(this, productDetails, accountId, payCallback, payResult, price));
    }

    public void payWithRequest(PayOrder request, PayCallback callback) {
        String channelOrderId = request.getOrderId();
        ProductInfo product = request.getProduct();
        String accountId = request.getAccountId();

        doPay(channelOrderId, product, accountId, callback);
    }

    /**
     * 查询订单
     *
     * @param orderId   订单id
     * @param extraJson 查询数据中的orderId
     * @param callback  查询结果回调
     */
    public void queryOrder(final String orderId, String extraJson, final ErrorCallback callback) {
        // A null or empty orderId gets -1 before any request is sent; the callback may be null and
        // is checked before each use.
        if (TextUtils.isEmpty(orderId)) {
            if (callback != null) {
                callback.onResult(-1, "orderId不能为空");
            }

            return;
        }

        JsonObject queryData = new JsonObject();
        // extraJson is stored under the key orderId, and the result is sent as a string nested in
        // the outer object.
        queryData.set("orderId", extraJson);

        JsonObject data = new JsonObject();
        data.set("channel", CHANNEL);
        data.set("gameId", ULConfig.getGameId());
        data.set("sdkOrderId", orderId);
        data.set("queryData", queryData.toString());
        // The JSON text is encrypted by ULTool.encryptData and posted as an octet stream, with
        // isEncrypt set to 1.
        byte[] bytes = ULTool.encryptData(data.toString());

        String url = ULConfig.getSdkServerHost() + OnlineGameManager.buildUrl("/orderquery");
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/octet-stream;charset=utf-8");
        header.put("isEncrypt", "1");
        HttpClient.send(new HttpClient.Request(url, header, bytes, HttpClient.Method.POST), new HttpClient.Callback.JsonCallback() {
            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onResult(-1, error);
                }
            }

            @Override
            public void onResult(JsonValue value) {
                Log2.info(TAG, "doQueryOrder.doRequest.onResult:" + JsonUtils.asString(value, ""));
                JsonObject jData = JsonUtils.toJsonObject(value, null);
                final int code = JsonUtils.getInt(jData, "code", 0);
                // The reply maps as follows: server code 1 with orderStatus 1 gives 1, code 1 with
                // any other status gives 0, code -1 gives -2, and any other code, including a
                // missing one (which defaults to 0), gives -1. Each of these passes the raw reply
                // text.
                if (code == 1) {
                    JsonObject jOrderInfo = JsonUtils.getJsonObject(jData, "orderInfo", null);
                    final int orderStatus = JsonUtils.getInt(jOrderInfo, "orderStatus", 0);
                    if (orderStatus == 1) {
                        if (callback != null) {
                            callback.onResult(1, JsonUtils.asString(value, ""));
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(0, JsonUtils.asString(value, ""));
                        }
                    }
                } else {
                    if (code == -1) {
                        if (callback != null) {
                            callback.onResult(-2, JsonUtils.asString(value, ""));
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(-1, JsonUtils.asString(value, ""));
                        }
                    }
                }
            }
        });
    }

    /**
     * Finishes the purchase by its order id and token after a successful update; the response is
     * only logged.
     */
    public void finishPurchase(Purchase purchase) {
        FinishPurchaseParams params = FinishPurchaseParams.newBuilder()
                .setId(purchase.getOrderId())
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        iap.finishPurchaseAsync(params, new FinishPurchaseResponseListener() {
            @Override
            public void onFinishPurchaseResponse(@NonNull TapPaymentResult tapPaymentResult, @Nullable Purchase purchase) {
                Log2.info(TAG, "onFinishPurchaseResponse:" + tapPaymentResult);
            }
        });
    }

    /**
     * 初始化IAP实例，并注册相应监听器。
     */
    public final void initialize() {
        // The IAP client must exist before queryProductList. On the call from the constructor
        // payInfo is still null, so this first query only logs a warning and returns.
        iap = TapTapIAP.newBuilder().build();

        queryProductList();

        // The pay method and the product loading are set up only when sdkConfig's isOnlineGame is
        // true; otherwise nothing here sets payInfo and the product map stays empty.
        if (JsonUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false)) {
            // The queryOrder override passes an empty extraJson, so queryData's orderId is empty
            // for orders queried this way.
            OnlineGameManager.addPayMethod(new PayMethod(CHANNEL, DISPLAY_NAME, SDK_NAME, "CNY", 0) {
                @Override
                public void pay(PayOrder request, PayCallback callback) {
                    Log2.info(TAG, "ULTaptapPay:doPay:" + request);
                    TapTapPayHandler.this.payWithRequest(request, callback);
                }

                @Override
                public void queryOrder(String orderId, ErrorCallback callback) {
                    TapTapPayHandler.this.queryOrder(orderId, "", callback);
                }
            });

            // payInfo is fetched only after login succeeds, and the second queryProductList runs
            // when it arrives; a login failure is ignored, which leaves the map empty.
            OnlineGameManager.login(CHANNEL, new ResultCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    OnlineGameManager.doGetOnlinePayInfo(new ResultCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject result) {
                            Log2.info(TAG, "init.doGetOnlinePayInfo:" + result);
                            payInfo = result;
                            queryProductList();
                        }

                        @Override
                        public void fail(String error) {
                            Log2.error(TAG, "init.doGetOnlinePayInfo:fail:" + error);
                        }
                    });
                }

                @Override
                public void fail(String s) {

                }
            });
        }
    }

    /**
     * <p>
     * 按payInfo中各项的payCode查询商品详情，并缓存查询成功的商品。
     */
    public void queryProductList() {

        if (payInfo == null) {
            Log2.warn(TAG, "queryProductList:payInfo is null");
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Each payInfo member's value is read as an object with a payCode; members without one are
        // skipped, and each kept payCode is queried as an inapp product.
        for (JsonObject.Member entry : payInfo) {
            JsonObject jEntry = JsonUtils.toJsonObject(entry.getValue(), null);
            String payCode = JsonUtils.getString(jEntry, "payCode", "");
            if (TextUtils.isEmpty(payCode)) {
                continue;
            }
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(payCode)
                    .setProductType("inapp")
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // Answers are merged into productDetailsMap by product id: a later answer for the same id
        // overwrites the entry, nothing is removed, and unavailable ids are ignored.
        iap.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull TapPaymentResult tapPaymentResult, @Nullable List<ProductDetails> productDetailsList, @Nullable List<String> unavailableIds) {
                Log2.info(TAG, "onProductDetailsResponse:" + productDetailsList);
                if (productDetailsList == null) {
                    return;
                }
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                }
            }
        });
    }

    /**
     * 上报支付
     */
    public void reportPayment(int price) {
        // Submits the paid amount to compliance after a purchase succeeds; every outcome is only
        // logged.
        TapTapCompliance.submitPayment(price, new TapTapCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement o) {
                Log2.info(TAG, "submitPayment:onSuccess:" + o);
            }

            @Override
            public void onCancel() {
                Log2.info(TAG, "submitPayment:onCancel");
            }

            @Override
            public void onFail(@NonNull TapTapException e) {
                Log2.error(TAG, "onFail:" + e);
            }
        });
    }
}
