/*
 * Checks the tick count that follows a shown interstitial. Ticks count up once per tick from the
 * show. The readiness event arrives after the tick count set in am_project.txt.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DelayTest extends GameRun {
    @Test
    public void aCloseRestartsTheCountAndReadinessWaitsForTheConfiguredDelay() {
        startReady();
        publish("show_interstitial");
        // Waits up to 6 s for the fourth tick, value 3.
        assertTrue(idle(6, () -> values("interstitial_after_time", "value").contains(3L)));

        // From the first tick on: readiness returns at tick 3, am_project.txt's delay.
        List<String> sequence = new ArrayList<>();
        for (Map<String, Object> event : published) {
            String name = (String) event.get("event");
            // Collection starts at the first tick, so the ready event from startReady is left out.
            // substring(13) drops "interstitial_": "interstitial_after_time" becomes "after_time".
            if (name.equals("interstitial_after_time") || !sequence.isEmpty() && name.equals("interstitial_ready")) {
                sequence.add(name.substring(13) + " " + event.get("value"));
            }
        }
        assertEquals(Arrays.asList("after_time 0", "after_time 1", "after_time 2", "ready true", "after_time 3"), sequence);
    }
}
