// Stand-in for Google Mobile Ads' AdSize (play-services-ads, not served).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
