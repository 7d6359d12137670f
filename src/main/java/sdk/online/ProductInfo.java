package sdk.online;

/** A pay point as the channel sells it; the price is in fen, as configured. */
public class ProductInfo {
    private final String id;
    private final String payCode;
    private final String price;
    private final String name;
    private final String extra;

    public ProductInfo(String id, String payCode, String price, String name, String extra) {
        this.id = id;
        this.payCode = payCode;
        this.price = price;
        this.name = name;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }
}
