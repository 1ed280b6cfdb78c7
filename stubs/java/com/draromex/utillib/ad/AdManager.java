package com.draromex.utillib.ad;

import android.app.Activity;

/**
 * Stand-in for the ad service: it shows no ad. An interstitial request is reported ready and then
 * closed at once, so the screens that wait for it go on.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public interface InterstitialListener {
        void onAdReady();

        void onAdClose();
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Shows no ad. */
    public void showInterstitial() {
    }

    public void showInterstitial(Activity activity, int type, InterstitialListener listener) {
        listener.onAdReady();
        listener.onAdClose();
    }
}
