/*
 * Checks that when a promo image is cached, the promo request shows it in a dialog as an ImageView
 * and reports promo_shown with type loaded, ahead of the hard promo.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromoImageTest extends GameRun {
    @Test
    public void aCachedPromoImageGoesBeforeTheHardPromo() throws Exception {
        HardPromo.setListener(() -> { });
        requestPromo("interstitial.png");

        // Dialog content root: its first child is the view the promo was drawn into.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertEquals(Collections.singletonList("loaded"), values("promo_shown", "type"));
    }
}
