package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's start-up entry point: initialize(Context, String) would start the
 * library for an app id. Here nothing is started or sent.
 */
public class MobileAds {

    /**
     * Empty here. The real method starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
