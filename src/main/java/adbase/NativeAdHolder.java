package adbase;

import android.view.ViewGroup;

/** A loaded native ad: the network's ad data, its title and the container its view goes in. */
public class NativeAdHolder {
    private final Object adData;
    private final String title;
    private final ViewGroup container;

    public NativeAdHolder(Object adData, String title, ViewGroup container) {
        this.adData = adData;
        this.title = title;
        this.container = container;
    }

    public Object getAdData() {
        return adData;
    }

    public String getTitle() {
        return title;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
