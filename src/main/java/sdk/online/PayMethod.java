package sdk.online;

/**
 * A channel's way of paying for the online game; found by the login channel.
 */
public abstract class PayMethod {
    private final String channel;
    private final String displayName;
    private final String sdkName;
    private final String currency;
    private final int payType;

    public PayMethod(String channel, String displayName, String sdkName, String currency, int payType) {
        this.channel = channel;
        this.displayName = displayName;
        this.sdkName = sdkName;
        this.currency = currency;
        this.payType = payType;
    }

    /** Identifies the method among those registered. */
    public String getKey() {
        return sdkName + ":" + channel + ":" + currency;
    }

    public String getChannel() {
        return channel;
    }

    public int getPayType() {
        return payType;
    }

    public abstract void pay(PayOrder order, PayCallback callback);

    public abstract void queryOrder(String orderId, ErrorCallback callback);
}
