/*
 * Checks that show_interstitial with no ad on hand only logs a warning under the Rx tag and sends
 * no show_ad, both before the first StubAds loads finish and after both loaded ads are reported
 * shown, and that once a static ad is announced loaded again, the next request shows only that
 * one.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class NoAdTest extends GameRun {
    @Test
    public void requestsWithNoAdOnlyWarnAndALaterOneShowsTheStaticAd() {
        start();
        publish("show_interstitial");
        // Published right after start, before StubAds's queued loads have run on the main thread.
        assertTrue(logged("Rx", "remain: "));

        assertTrue(idle(2, () -> values("interstitial_ready", "value").contains(true)));
        // Both ads go elsewhere between the request and its turn on the main thread.
        publish("show_interstitial");
        publish("interstitial_shown", "type", "video");
        publish("interstitial_shown", "type", "static");
        // The condition never holds, so this waits out the full 0.2 and lets the queued request
        // reach its turn.
        idle(0.2, () -> false);
        assertTrue(logged("Rx", "no Interstitial/Video"));
        assertTrue(values("show_ad", "type").isEmpty());

        publish("interstitial_loaded", "type", "static");
        publish("show_interstitial");
        assertTrue(idle(2, () -> !values("show_ad", "type").isEmpty()));
        // Video was never announced again, so only static can be chosen.
        assertEquals(Collections.singletonList("static"), values("show_ad", "type"));
    }
}
