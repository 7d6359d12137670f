package sdk.online;

/** A result code with its message; what each code means is up to the call. */
public interface ErrorCallback {
    void onResult(int code, String msg);
}
