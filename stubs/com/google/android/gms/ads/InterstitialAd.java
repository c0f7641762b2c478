// Stand-in for the Google Mobile Ads full-screen ad. No ad ever loads: isLoaded is always false,
// so the screens behind it open at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so onAdClosed never fires.
     */
    public void setAdListener(AdListener adListener) {
    }
}
