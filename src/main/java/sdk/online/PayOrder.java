/*
 * Carries one payment to a pay method; each field is fixed when the order is built.
 */
package sdk.online;

/** One payment handed to a pay method. payInfo is the order's JSON for the channel. */
public class PayOrder {
    private final String orderId;
    private final String accountId;
    private final ProductInfo product;
    private final String payInfo;

    public PayOrder(String orderId, String accountId, ProductInfo product, String payInfo) {
        this.orderId = orderId;
        this.accountId = accountId;
        this.product = product;
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public ProductInfo getProduct() {
        return product;
    }

    @Override
    public String toString() {
        // Logs the order id, the product id and the channel JSON; product must not be null,
        // because its id is read here.
        return "PayOrder{" + orderId + ", " + product.getId() + ", " + payInfo + "}";
    }
}
