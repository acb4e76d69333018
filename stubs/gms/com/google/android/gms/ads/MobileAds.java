// Stand-in for Google Play services' MobileAds (not available here): does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * A no-op here; the real call initializes the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
