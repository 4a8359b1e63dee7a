/*
 * Checks that start brings up the Flurry and AnalytiAll wrappers with their sample ids and opens
 * an AnalytiAll session, that both StubAds loads are reported in order with readiness true, and
 * that stopping ends the session.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends GameRun {
    @Test
    public void startCreatesAndStartsTheConfiguredWrappersOnOneBus() {
        start();
        assertTrue(logged("SSDLOG-Flurry", "Init id: SAMPLE_FLURRY_ID"));
        assertTrue(logged("AnalytiAll", "with sample-inner-id"));
        assertTrue(logged("AnalytiAll", "session started"));

        assertTrue(idle(2, () -> values("interstitial_ready", "value").contains(true)));
        // StubAds queues video before static on the main thread, so this order is fixed.
        assertEquals(Arrays.asList("video", "static"), values("interstitial_loaded", "type"));

        // Only AnalytiAll.onActivityStop logs session ended, so this checks that stopping reaches
        // it.
        ads.onStop();
        assertTrue(logged("AnalytiAll", "session ended"));
    }
}
