/*
 * Checks WMWaterfallFilter.doFilter against bids built as a placement plus field maps. Each case
 * puts one group of WMFilterItems on a filter for placement "p1" and asserts which WindMillError
 * comes back, or null when the bid passes. The first test varies the operator code and the
 * compared value for single items. The second stacks items into one group, showing that the group
 * filters only when all of its items hold and which error the combination yields.
 */
package com.velrilio.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import com.velrilio.sdk.models.WaterfallFilterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WindMillTest {
    /**
     * Reads keyValues as key, value, key, value; an odd count would read past the end at
     * keyValues[i + 1]. Values are given as strings, so the filter itself must read eCpm "12.5" as
     * a number to compare it with 12.5.
     */
    private static WaterfallFilterData bid(String placement, Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new WaterfallFilterData(placement, values);
    }

    /**
     * Each call builds a fresh filter whose stack holds exactly this one group, so no filter state
     * carries from one assertion to the next.
     */
    private static WindMillError filter(WaterfallFilterData data, WMFilterItem... group) {
        WMWaterfallFilter filter = new WMWaterfallFilter("p1");
        filter.stack.add(Arrays.asList(group));
        return filter.doFilter(data);
    }

    @Test
    public void theFilterComparesAsEachOperatorSays() {
        WaterfallFilterData data = bid("p1", "eCpm", "12.5", "channelId", "9", "biddingType", "c2s", "adnPlacementId", "x1");
        WindMillError price = WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
        // With eCpm 12.5, operator 1 filters against 12.5 but not against 12, and an eCpm item
        // yields the price error.
        assertSame(price, filter(data, new WMFilterItem("eCpm", 1, 12.5)));
        assertNull(filter(data, new WMFilterItem("eCpm", 1, 12)));
        // Against 12.5, operators 4 and 5 filter the bid while 6 and 7 let it pass.
        assertSame(price, filter(data, new WMFilterItem("eCpm", 4, 12.5)));
        assertNull(filter(data, new WMFilterItem("eCpm", 6, 12.5)));
        assertSame(price, filter(data, new WMFilterItem("eCpm", 5, 12.5)));
        assertNull(filter(data, new WMFilterItem("eCpm", 7, 12.5)));
        // A zero eCpm passes operator 7 against 5.
        assertNull(filter(bid("p1", "eCpm", "0"), new WMFilterItem("eCpm", 7, 5)));
        // Operator 2 takes a list, here holding the bid's channel "9", and a channel item yields
        // the plain network-filter error rather than the price error.
        assertSame(WindMillError.ERROR_AD_LOAD_NETWORK_FILTER, filter(data, new WMFilterItem("channelId", 2, Arrays.asList("9", "13"))));
        // Operator 1 against the number 13 misses channel "9", so the bid passes.
        assertNull(filter(data, new WMFilterItem("channelId", 1, 13)));
    }

    @Test
    public void aGroupFiltersOnlyWhenEveryItemPassesAndTheErrorFollowsPriority() {
        WaterfallFilterData data = bid("p1", "eCpm", "3", "channelId", "9", "biddingType", "s2s", "adnPlacementId", "x1");
        WMFilterItem channel = new WMFilterItem("channelId", 1, 9);
        WMFilterItem bidding = new WMFilterItem("biddingType", 1, "s2s");
        WMFilterItem source = new WMFilterItem("adnPlacementId", 1, "x1");
        WMFilterItem cheap = new WMFilterItem("eCpm", 7, 5);
        // Channel and bidding both hold, so the group filters, and the bidding error is returned
        // instead of the channel one.
        assertSame(WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER, filter(data, channel, bidding));
        // Each extra matching item raises the error: source over bidding here, then price over
        // source, which gives the order price, source, bidding.
        assertSame(WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER, filter(data, channel, bidding, source));
        assertSame(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, filter(data, channel, bidding, source, cheap));
        // One item that misses (bidding "c2s" against "s2s") is enough to keep the whole group
        // from filtering.
        assertNull(filter(data, channel, new WMFilterItem("biddingType", 1, "c2s")));
        // A bid for placement p2 is not filtered by a filter built for p1, even though its channel
        // matches.
        assertNull("another placement", filter(bid("p2", "channelId", "9"), channel));
    }
}
