/*
 * An async call hands its value to onSuccess, or its error text to fail.
 */
package sdk.online;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void fail(String error);
}
