// Stand-in for Google Mobile Ads' banner AdView (play-services-ads, not served): an empty view whose
// loads never fill (onAdFailedToLoad, see AdRequest).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(listener);
    }

    public void destroy() {
        listener = null;
    }
}
