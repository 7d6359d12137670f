package com.velrilio.sdk.natives;

import java.util.List;

/** Stand-in for the WindMill ad SDK's native ad content (an ad network, not rebuilt). */
public class WMNativeAdData {
    /** The pattern of an ad with one large image. */
    public static final int NATIVE_BIG_IMAGE_AD = 1;

    private final String title;
    private final String desc;
    private final String iconUrl;
    private final List<String> imageUrlList;
    private final String ctaText;

    public WMNativeAdData(String title, String desc, String iconUrl, List<String> imageUrlList, String ctaText) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imageUrlList = imageUrlList;
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public int getAdPatternType() {
        return NATIVE_BIG_IMAGE_AD;
    }

    public String getCTAText() {
        return ctaText;
    }
}
