// Stand-in for the common part of Google Mobile Ads' banner views (AdView, NativeExpressAdView):
// an empty FrameLayout that can sit in a layout; loadAd loads nothing and reports "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // no ad service: the unit is not asked for
    }

    public void setAdSize(AdSize adSize) {
        // nothing is drawn, so the size is not kept
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(() -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    /** After this no listener is called any more. */
    public void destroy() {
        adListener = null;
    }
}
