package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad library's banner view: a plain view that layouts can hold. It shows no ad
 * and sends nothing; it keeps the request it was given to load.
 */
public class AdView extends View {

    /** The request given to loadAd, or null before one is given. */
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad: here it only keeps the request. */
    public void loadAd(AdRequest request) {
        // This only stores the request. The real AdView loads and shows an ad.
        this.request = request;
    }
}
