package com.velrilio.sdk.models;

import com.velrilio.sdk.WMFilterItem;
import com.velrilio.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WindMill ad SDK's waterfall filter base (an ad service, not rebuilt): a stack
 * of condition groups and the check of one bid against them.
 */
public abstract class WMFilter {
    public final List<List<WMFilterItem>> stack = new ArrayList<>();

    /** The error that filters this bid out, or null when it passes. */
    public abstract WindMillError doFilter(WaterfallFilterData data);
}
