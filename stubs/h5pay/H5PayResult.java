package h5pay;

/** Stand-in for Alipay's H5 pay result (billing, not rebuilt): the result code and return URL. */
public class H5PayResult {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResult(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
