/*
 * Decides whether a waterfall entry for one placement should be rejected, and with which
 * WindMillError. The one-argument doFilter checks that the data belongs to this filter's
 * placement. It then walks the inherited stack of filter groups in order and returns the error
 * from the first group that matches. The two-argument doFilter matches a single group, where every
 * usable item must pass, and doubleValue supplies the numeric comparisons for String and Number
 * values. A null result means no filter applies.
 */
package com.velrilio.sdk;

import android.text.TextUtils;

import com.velrilio.sdk.models.WMFilter;
import com.velrilio.sdk.models.WaterfallFilterData;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WMWaterfallFilter  extends WMFilter {
    public static final String C2S  = "c2s";
    public static final String S2S  = "s2s";

    public static final String KEY_ADN_PLACEMENT_ID  = "adnPlacementId";
    public static final String KEY_CHANNEL_ID        = "channelId";
    public static final String KEY_BIDDING_TYPE      = "biddingType";
    public static final String KEY_E_CPM        = "eCpm";

    public static final String  NORMAL  = "normal";

    public String  placementID;

    public WMWaterfallFilter(String placementID) {
        this.placementID = placementID;
    }

    /**
     * Items within a group are ANDed: the first failing item returns null for the whole group.
     * Items with a null key or value are skipped and count as neither pass nor fail, so a group
     * whose items are all skipped returns null. A null filters list, or any exception such as a
     * null curValue under op 1, is swallowed by the Throwable catch and also yields null.
     */
    public WindMillError doFilter(WaterfallFilterData data, List<WMFilterItem> filters) {
        try {
            Set<String> filterReasons = new HashSet<>();
            if (data == null || filters.isEmpty()) {
                return null;
            }
            for (WMFilterItem filterItem : filters) {
                if( filterItem.key == null || filterItem.value == null) {
                    continue;
                }
                Object curValue = data.getWithKey(filterItem.key);
                boolean curPass = false;
                // An op with no case here, such as 3, leaves curPass false and so rejects the
                // group.
                switch (filterItem.op) {
                    case 1: // equals
                        if( !filterItem.key.equals(KEY_E_CPM))
                            curPass = curValue.equals(String.valueOf(filterItem.value));
                        else if(doubleValue(curValue) != null && doubleValue(filterItem.value) != null){
                            // For eCpm, equality is numeric and needs a positive value: curValue
                            // "12.50" and value 12.5 both give 12.5 and pass, while 0 against 0
                            // fails.
                            curPass = (doubleValue(curValue) > 0) && ( doubleValue(curValue).equals(doubleValue(filterItem.value)) )  ;
                        }
                        break;
                    case 2: // in
                        if (filterItem.value instanceof Collection) {
                            // Only a Collection value can pass, and membership uses the
                            // collection's contains, so "5" does not match an Integer 5.
                            curPass = ((Collection<?>) filterItem.value).contains(curValue);
                        }
                        break;
                    case 4: // greater than or equal to
                        if(doubleValue(curValue) != null && doubleValue(filterItem.value) != null){
                            curPass = doubleValue(curValue) >= doubleValue(filterItem.value);
                        }else{
                            curPass = false;
                        }
                        break;
                    case 6: // greater than
                        if(doubleValue(curValue) != null && doubleValue(filterItem.value) != null){
                            curPass = doubleValue(curValue) > doubleValue(filterItem.value);
                        }else{
                            curPass = false;
                        }
                        break;
                    case 5: // positive and less than or equal to
                        if(doubleValue(curValue) != null && doubleValue(filterItem.value) != null){
                            // Unlike op 4, ops 5 and 7 also need the current value to be above
                            // zero: eCpm 0 against a limit of 10 fails.
                            curPass = (doubleValue(curValue) > 0) &&  (doubleValue(curValue) <= doubleValue(filterItem.value));
                        }
                        break;
                    case 7: // positive and less than
                        if(doubleValue(curValue) != null && doubleValue(filterItem.value) != null){
                            curPass = (doubleValue(curValue) > 0)  && (doubleValue(curValue) < doubleValue(filterItem.value));
                        }
                        break;
                    default:
                        break;
                }
                if (!curPass) {
                    return null;
                } else {
                    filterReasons.add(filterItem.key);
                }
            }
            // When several keys passed, the error follows a fixed priority: eCpm, then
            // adnPlacementId, then biddingType, then channelId. A group that passed only on other
            // keys returns null.
            if(filterReasons.contains(KEY_E_CPM))
                return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
            else if(filterReasons.contains(KEY_ADN_PLACEMENT_ID))
                return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
            else if(filterReasons.contains(KEY_BIDDING_TYPE))
                return WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER;
            else if(filterReasons.contains(KEY_CHANNEL_ID))
                return WindMillError.ERROR_AD_LOAD_NETWORK_FILTER;

        }catch (Throwable t){

        }
        return null;
    }

    @Override
    public WindMillError doFilter(WaterfallFilterData data) {
        try {
            if (TextUtils.isEmpty(placementID)) {
                return null;
            }
            if (data == null || stack.isEmpty()) {
                return null;
            }
            if (!placementID.equals(data.getPlacementId())) {
                return null;
            }
            // Groups are tried in stack order and the first non-null error wins, so earlier groups
            // take precedence.
            for (int index = 0; index < stack.size(); index++) {
                List<WMFilterItem> filters = stack.get(index);
                WindMillError curError = doFilter(data, filters);
                if (curError != null) {
                    return curError;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public Double doubleValue(Object o){
        // Unparseable strings, and any type other than String or Number (including null), give
        // null, which every numeric comparison treats as a failed match.
        if(o instanceof String){
            try {
                return Double.parseDouble((String) o);
            }catch (Exception e){
                return null;
            }
        }else if(o instanceof Number){
            return ((Number) o).doubleValue();
        }else {
            return null;
        }
    }
}
