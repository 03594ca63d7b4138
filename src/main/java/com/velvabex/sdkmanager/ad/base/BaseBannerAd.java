/*
 * Base for banner ads, tagged "BannerAd", with one hook per lifecycle step for subclasses. Each
 * hook sends a named EventManager event and then the matching BaseAd event; onShown sends the earn
 * report before the show event.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseBannerAd extends BaseAd {
    public BaseBannerAd() {
        adType = "BannerAd";
    }

    protected FrameLayout mAdContainer;

    public abstract void show(Activity activity, int gravity, int posX, int posY, int bannerSize);

    public abstract void hide();

    protected void onLoaded() {
        // Resets the eCPM for the new ad, so a subclass that knows the price must set mEcpm after
        // calling this.
        mEcpm = 0;
        EventManager.sendEvent("krq_ad_banner_on_loaded", new Bundle());
        sendOnLoadEvent();
    }

    protected void onError(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        EventManager.sendEvent("krq_ad_banner_on_error", bundle);
        sendOnErrorEvent(code, message);
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_banner_on_clicked", new Bundle());
        sendOnClickEvent();
    }

    /**
     * The earn report goes out only if mEcpm is above 0 at this point.
     */
    protected void onShown() {
        EventManager.sendEvent("krq_ad_banner_on_shown", new Bundle());
        sendOnEarnEvent();
        sendOnShowEvent();
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_banner_on_closed", new Bundle());
        sendOnCloseEvent();
    }
}
