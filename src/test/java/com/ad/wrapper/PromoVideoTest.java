/*
 * Checks that a cached promo video wins over a cached image and the hard promo: it appears in a
 * dialog as a VideoView with promo_shown type loaded, and dismissing that dialog publishes
 * promo_closed once and interstitial_after_time with value 0.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromoVideoTest extends GameRun {
    @Test
    public void aCachedPromoVideoGoesBeforeTheImageAndTheHardPromo() throws Exception {
        HardPromo.setListener(() -> { });
        // Both files are cached, so only the order of preference decides which one shows.
        requestPromo("video.mp4", "interstitial.png");

        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof VideoView);
        assertEquals(Collections.singletonList("loaded"), values("promo_shown", "type"));

        // Closing the dialog ends the promo, and the checks below wait for the events that follow.
        dialog.dismiss();
        assertTrue(idle(2, () -> values("interstitial_after_time", "value").contains(0L)));
        assertEquals(1, values("promo_closed", "sender").size());
    }
}
