/*
 * Checks that the stored purchase status is NORMAL with nothing cached, turns PREMIUM once a
 * purchase record with purchaseState 0 is cached, and falls back to NORMAL when a later record has
 * another state or is not JSON.
 */
package com.garmefen.plc2relayonoff;

import android.content.Context;

import com.garmefen.plc2relayonoff.utils.Banner;
import com.garmefen.plc2relayonoff.utils.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    @Test
    public void statusIsPremiumOnlyForACachedPurchaseInState0() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so nothing is cached yet and the first
        // read must be NORMAL.
        assertEquals(Banner.NORMAL, PurchaseHelper.getPurchaseStatus(context));
        PurchaseHelper.updatePurchaseStatus(context, 1, "{\"purchaseState\":0}");
        assertEquals(Banner.PREMIUM, PurchaseHelper.getPurchaseStatus(context));
        PurchaseHelper.updatePurchaseStatus(context, 1, "{\"purchaseState\":1}");
        assertEquals(Banner.NORMAL, PurchaseHelper.getPurchaseStatus(context));
        // A record that cannot be parsed must not leave the earlier state in place; it reads as
        // NORMAL.
        PurchaseHelper.updatePurchaseStatus(context, 1, "not json");
        assertEquals(Banner.NORMAL, PurchaseHelper.getPurchaseStatus(context));
    }
}
