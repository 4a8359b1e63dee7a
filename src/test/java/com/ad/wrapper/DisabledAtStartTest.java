/*
 * Checks that a stored disable flag blocks ad requests on the next start, while readiness is still
 * reported.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DisabledAtStartTest extends GameRun {
    @Test
    public void theStoredFlagStopsRequestsOnTheNextStart() {
        // commit writes synchronously, so the flag is stored before start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ad_instance", Context.MODE_PRIVATE).edit().putBoolean("ad_disabled", true).commit();
        start();
        assertTrue(idle(2, () -> logged("Rx", "AdDisabled: true")
                && values("interstitial_ready", "value").contains(true)));

        publish("show_interstitial");
        idle(0.5, () -> false);
        // No show_ad was published at all.
        assertTrue(values("show_ad", "type").isEmpty());
    }
}
