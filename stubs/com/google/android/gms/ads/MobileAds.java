// Stand-in for Google Mobile Ads' MobileAds entry point: initialisation is a no-op here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // No ad service to initialise.
    }
}
