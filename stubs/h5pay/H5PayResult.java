package h5pay;

/** Stand-in for Alipay's H5 pay result (billing, not rebuilt): the result code. */
public class H5PayResult {
    private final String resultCode;

    public H5PayResult(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
