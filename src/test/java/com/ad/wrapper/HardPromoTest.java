/*
 * Checks that with nothing cached, the registered hard promo is the one shown.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HardPromoTest extends GameRun {
    @Test
    public void aRegisteredHardPromoIsShownWhenNothingElseIs() throws Exception {
        List<String> shown = new ArrayList<>();
        HardPromo.setListener(() -> shown.add("hard"));
        // Called with no file names, so no creative is cached.
        requestPromo();

        assertEquals(Collections.singletonList("hard"), shown);
        assertEquals(Collections.singletonList("hard"), values("promo_shown", "type"));
        // No Dialog was created, so neither cross-promo dialog was used.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
