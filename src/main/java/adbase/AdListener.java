package adbase;

/** What an ad item source tells of its load. */
public interface AdListener {
    void onAdLoaded(NativeAdHolder ad);

    void onAdFailed(String message);
}
