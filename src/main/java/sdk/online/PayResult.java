/*
 * The outcome data handed to every PayCallback call, exposed as public final fields rather than
 * getters, with the price kept as the string the caller gave.
 */
package sdk.online;

/** What a payment was for, handed back with its outcome. */
public class PayResult {
    public final String orderId;
    public final String channelOrderId;
    public final String productName;
    public final String price;
    public final String extra;

    public PayResult(String orderId, String channelOrderId, String productName, String price, String extra) {
        this.orderId = orderId;
        this.channelOrderId = channelOrderId;
        this.productName = productName;
        this.price = price;
        this.extra = extra;
    }
}
