// Stand-in for Google Mobile Ads' NativeAppInstallAdView (play-services-ads, not served): the layout
// root that holds an app-install ad's views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the ad to this view; the stand-in service tracks nothing. */
    public void setNativeAd(NativeAppInstallAd ad) {
    }
}
