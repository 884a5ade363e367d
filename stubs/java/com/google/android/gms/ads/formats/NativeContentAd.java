// Stand-in for Google Mobile Ads' native content ad (play-services-ads, not served). The stand-in
// service never fills, so no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
