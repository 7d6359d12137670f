/*
 * Pay methods report each payment as succeeded, cancelled, or failed with error text.
 */
package sdk.online;

public interface PayCallback {
    void onSuccess(PayResult result);

    void onCancel(PayResult result);

    void onFail(PayResult result, String error);
}
