/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation.interstitialad;

public class MMInterstitialAd {
    public interface AdInsertActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int errCode, String message);
    }

    /**
     * Shown, then dismissed by the player.
     */
    public void show(AdInsertActionListener listener) {
        // Both callbacks fire at once, whereas a real ad is dismissed later.
        listener.onAdShow();
        listener.onAdDismissed();
    }
}
