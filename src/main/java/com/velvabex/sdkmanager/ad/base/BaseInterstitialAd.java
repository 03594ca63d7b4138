/*
 * Base for interstitial ads, tagged "InterstitialAd". show takes no listener, so results come back
 * only through the hooks below, each of which sends its named EventManager event and then the
 * BaseAd event.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseInterstitialAd extends BaseAd {
    public BaseInterstitialAd() {
        adType = "InterstitialAd";
    }

    public abstract void show();

    protected void onLoaded() {
        // Resets the eCPM, so a subclass sets mEcpm after this call if it has one.
        mEcpm = 0;
        EventManager.sendEvent("krq_ad_interstitial_on_loaded", new Bundle());
        sendOnLoadEvent();
    }

    protected void onShown() {
        EventManager.sendEvent("krq_ad_interstitial_on_shown", new Bundle());
        // Runs before the show event and reports only if mEcpm was set above 0 after onLoaded.
        sendOnEarnEvent();
        sendOnShowEvent();
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_interstitial_on_clicked", new Bundle());
        sendOnClickEvent();
    }

    protected void onError(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        EventManager.sendEvent("krq_ad_interstitial_on_error", bundle);
        sendOnErrorEvent(code, message);
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_interstitial_on_closed", new Bundle());
        sendOnCloseEvent();
    }
}
