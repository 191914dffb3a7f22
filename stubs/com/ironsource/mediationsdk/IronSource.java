/* Stand-in for ironSource's ad SDK, which is not served: it shows no ad. A shown interstitial closes at once. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IronSource {
    public interface InterstitialListener {
        void onInterstitialAdClosed();
    }

    private static boolean ready;
    private static InterstitialListener listener;

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    /**
     * Ready at once here; the real SDK loads asynchronously.
     */
    public static void loadInterstitial() {
        ready = true;
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void showInterstitial() {
        if (ready) {
            new Handler(Looper.getMainLooper()).post(listener::onInterstitialAdClosed);
        }
        ready = false;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
