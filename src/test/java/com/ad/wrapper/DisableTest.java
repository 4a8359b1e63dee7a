/*
 * Checks that disable_ad stops the tick count and further ad requests, and that the flag is
 * stored.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class DisableTest extends GameRun {
    @Test
    public void disableAdStopsRequestsFreezesTheCountAndIsStored() {
        startReady();
        publish("show_interstitial");
        assertTrue(idle(3, () -> values("interstitial_after_time", "value").contains(1L)));

        publish("disable_ad");
        // The number of ticks so far, used to show that none arrive later.
        int ticks = values("interstitial_after_time", "value").size();
        publish("show_interstitial");
        idle(1.5, () -> false);

        assertEquals(ticks, values("interstitial_after_time", "value").size());
        // Only the first show_interstitial made a request. The one after disable_ad made none.
        assertEquals(Collections.singletonList("video"), values("show_ad", "type"));
        assertTrue(ads.isAdDisabled());
    }
}
