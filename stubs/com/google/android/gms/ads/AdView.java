// Stand-in for Google Mobile Ads' banner AdView: an empty FrameLayout that never shows an ad
// (ad services are not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service: nothing is loaded and the view stays empty.
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
