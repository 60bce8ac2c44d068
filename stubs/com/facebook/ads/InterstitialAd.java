// Stand-in for the Facebook Audience Network SDK, which no registry here serves: it loads no ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** No ad network is reached, so no ad ever loads. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy() {
    }
}
