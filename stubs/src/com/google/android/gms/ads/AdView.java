// Stand-in for Google Mobile Ads' AdView (banner): an empty view that loads nothing (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
