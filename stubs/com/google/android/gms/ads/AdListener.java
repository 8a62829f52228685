// Stand-in for Google Mobile Ads' AdListener: callbacks for ad events, all no-ops by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
