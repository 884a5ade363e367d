// Stand-in for Google Mobile Ads' NativeContentAdView (play-services-ads, not served): the layout
// root that holds a content ad's views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the ad to this view; the stand-in service tracks nothing. */
    public void setNativeAd(NativeContentAd ad) {
    }
}
