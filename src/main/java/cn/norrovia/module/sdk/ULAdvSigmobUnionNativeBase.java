package cn.norrovia.module.sdk;

import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;

import cn.norrovia.base.adv.ULAdvObjectBase;

/** A Sigmob native ad, with the readers of the ad's texts and image that never give null. */
public abstract class ULAdvSigmobUnionNativeBase extends ULAdvObjectBase {

    public ULAdvSigmobUnionNativeBase(String advId, String advType, String logTag) {
        super(advId, advType, logTag);
    }

    public static String getTitle(WMNativeAdData ad) {
        return ad.getTitle() == null ? "" : ad.getTitle();
    }

    public static String getDesc(WMNativeAdData ad) {
        return ad.getDesc() == null ? "" : ad.getDesc();
    }

    public static String getCtaText(WMNativeAdData ad) {
        return ad.getCTAText() == null ? "" : ad.getCTAText();
    }

    /** The ad's first large image, or its icon when it has none. */
    public static String getImageUrl(WMNativeAdData ad) {
        List<String> images = ad.getImageUrlList();
        if (images != null && !images.isEmpty() && images.get(0) != null) {
            return images.get(0);
        }
        return ad.getIconUrl() == null ? "" : ad.getIconUrl();
    }
}
