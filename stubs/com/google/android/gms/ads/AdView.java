// Stand-in for the Google Mobile Ads banner view, which no registry here serves. It takes the
// space the layout gives it and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /**
     * Reads no ad size or unit from attrs, unlike the library's view.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
