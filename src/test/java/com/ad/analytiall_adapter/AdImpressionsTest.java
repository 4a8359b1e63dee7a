/*
 * Checks that ad impressions published on the bus reach both Flurry and the log under the
 * "AnalytiAll" tag, with "sdk=game" taken from the sender. It also checks that a second onCreate
 * does not double the reports. It uses the shared GameRun start and publish helpers, whose sender
 * is "game".
 */
package com.ad.analytiall_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;

import android.app.Activity;

import com.ad.wrapper.AdInstance;
import com.ad.wrapper.GameRun;
import com.ad.wrapper.Rx;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AdImpressionsTest extends GameRun {
    @Test
    public void adImpressionsReachFlurryAndWithAStringSenderAnalytiAll() {
        start();
        // A recreated Activity runs onCreate again; each impression is still reported once.
        AdInstance.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).onCreate(null);
        ShadowLog.clear();
        // CALLS_REAL_METHODS keeps Flurry's real behaviour while letting the test count calls.
        // Closing the mock at the end of the try restores the plain static methods.
        try (MockedStatic<FlurryAgent> flurry = mockStatic(FlurryAgent.class, CALLS_REAL_METHODS)) {
            publish("interstitial_shown", "type", "video");
            publish("rewarded_shown");
            // The video interstitial maps to "video_show." and the rewarded one to
            // "rewarded_video_show.", with a trailing dot.
            flurry.verify(() -> FlurryAgent.logEvent("video_show."), times(1));
            flurry.verify(() -> FlurryAgent.logEvent("rewarded_video_show."), times(1));
        }
        assertTrue(logged("AnalytiAll", "event video_show {sdk=game}"));
        assertTrue(logged("AnalytiAll", "event rewarded_video_show {sdk=game}"));
        // Each logged event reaches the adapter's listener, once.
        assertEquals(2, ShadowLog.getLogsForTag(AnalytiallAdapter.TAG).size());

        ShadowLog.clear();
        // A null sender and an empty-string sender both produce nothing under the "AnalytiAll"
        // tag.
        Rx.publish(ads.events, "interstitial_shown", null, "type", "video");
        Rx.publish(ads.events, "rewarded_shown", "");
        assertFalse(logged("AnalytiAll", "event"));
    }
}
