// Stand-in for Google Mobile Ads' native app-install ad (play-services-ads, not served). The
// stand-in service never fills, so no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
