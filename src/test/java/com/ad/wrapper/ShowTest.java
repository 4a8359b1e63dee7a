/*
 * Checks that with ads ready, show_interstitial at once publishes interstitial_ready false, then
 * has StubAds show and close the video ad, with no static ad shown.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ShowTest extends GameRun {
    @Test
    public void aRequestDropsReadinessAndShowsTheLoadedVideo() {
        startReady();

        publish("show_interstitial");
        // The false is recorded before any idle, so readiness drops as soon as the request is
        // published.
        assertEquals(Arrays.asList(true, false), values("interstitial_ready", "value"));

        // StubAds publishes closed right after shown, so waiting for closed covers both.
        assertTrue(idle(2, () -> !values("interstitial_closed", "type").isEmpty()));
        assertEquals(Collections.singletonList("video"), values("show_ad", "type"));
        assertEquals(Collections.singletonList("video"), values("interstitial_shown", "type"));
    }
}
