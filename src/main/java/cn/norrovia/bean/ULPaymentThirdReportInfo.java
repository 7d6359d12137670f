/*
 * Carries the details of a third-party purchase for reporting: product id, name and type,
 * quantity, price, currency, transaction and order ids, extra info, and a purchase object. The
 * first constructor sets every field except flag. The two deprecated ones leave extraInfo null,
 * and the shorter one also leaves productType null. toString prints every field except extraInfo
 * and flag.
 */
package cn.norrovia.bean;

public class ULPaymentThirdReportInfo {
    public String cpOrderId;
    public String transactionId;
    /**
     * Price is a double, so amounts such as 0.1 are stored as binary approximations rather than
     * exact decimals.
     */
    public double price;
    public int quantity;
    public String productId;
    public String productType;
    public String productName;
    public String currency;
    public String extraInfo;
    /**
     * No constructor sets flag, so it starts false until a caller assigns it.
     */
    public boolean flag;

    /**
     * Typed as Object so any store's purchase record fits; toString prints it through that
     * object's own toString and shows "null" when it is absent.
     */
    public Object purchase;

    public ULPaymentThirdReportInfo(String productId, String productName, String productType, int quantity, double price, String currency, String transactionId, String cpOrderId, String extraInfo, Object purchase) {
        this.productId = productId;
        this.productName = productName;
        this.productType = productType;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.extraInfo = extraInfo;
        this.purchase = purchase;
    }

    /**
     * Deprecated form without productType and extraInfo; both stay null.
     */
    @Deprecated
    public ULPaymentThirdReportInfo(String productId, String productName, int quantity, double price, String currency, String transactionId, String cpOrderId, Object purchase) {
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }

    /**
     * Deprecated form without extraInfo, which stays null.
     */
    @Deprecated
    public ULPaymentThirdReportInfo(String productId, String productName, String productType, int quantity, double price, String currency, String transactionId, String cpOrderId, Object purchase) {
        this.productId = productId;
        this.productName = productName;
        this.productType = productType;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }

    @Override
    public String toString() {
        return "ULPaymentThirdReportInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productType='" + productType + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", purchase=" + purchase +
                '}';
    }
}
