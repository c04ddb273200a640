package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad library's mediation adapter; the app uses the class only as the key of the
 * extras it sends with an ad request.
 */
public class AdMobAdapter {
}
