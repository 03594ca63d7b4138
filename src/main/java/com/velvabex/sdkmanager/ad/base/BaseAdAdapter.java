/*
 * Contract for one ad network integration, which AdManager drives. Methods with bodies are
 * defaults a network may keep: show and hide calls do nothing, the splash closes at once, reward
 * video reports failure, readiness checks return true and the offer wall is unavailable.
 * Subclasses must implement init, the listener form of showFullscreenVideoAd, and the consent, age
 * and user-id setters.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;

import com.velvabex.sdkmanager.ad.AdModels;

public abstract class BaseAdAdapter {

    public abstract void init(Activity activity, AdModels.AdConfig config);

    public void hideBannerAd() {
    }

    public void hideNativeAd() {
    }

    public void showInterstitialAd() {
    }

    public void showBannerAd(Activity activity, int gravity, int posX, int posY, int bannerSize) {
    }

    public void showNativeAd(Activity activity, int gravity, int posX, int posY, int nativeStyle) {
    }

    public void showNativeAd(Activity activity, int gravity, int posX, int posY, int rows, int columns) {
    }

    public void showSplashAd(Activity activity, BaseSplashAd.AdListener listener) {
        // The listener is used without a null check, so an adapter that keeps this default needs a
        // non-null listener.
        listener.onClosed();
    }

    public void showRewardVideoAd(BaseRewardVideoAd.AdListener listener) {
        listener.onResult(false, false, 0);
    }

    public boolean isRewardVideoAdReady() {
        return true;
    }

    public void showFullscreenVideoAd() {
        // Passes null, so a subclass's listener version must accept a missing listener.
        showFullscreenVideoAd(null);
    }

    public abstract void showFullscreenVideoAd(BaseFullscreenVideoAd.AdListener listener);

    public boolean isFullscreenVideoAdReady() {
        return true;
    }

    public void showOfferWallAd(BaseOfferWallAd.Listener listener) {

    }

    public boolean isOfferwallAvailable() {
        return false;
    }

    public abstract void setPrivacyPolicyConsent(boolean agree);

    public abstract void setAge(int age);

    public abstract void setUserId(String userId);
}
