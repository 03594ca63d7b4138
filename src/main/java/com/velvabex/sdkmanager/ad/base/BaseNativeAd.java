/*
 * Base for native ads, tagged "NativeAd". It keeps a container view for subclasses and routes each
 * lifecycle step to a named EventManager event followed by the BaseAd event.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseNativeAd extends BaseAd {

    public BaseNativeAd() {
        adType = "NativeAd";
    }

    protected FrameLayout mAdContainer;

    public abstract void show(Activity activity, int gravity, int posX, int posY, int width);

    /**
     * Does nothing unless overridden, so calls that include a height are ignored by
     * implementations that only provide the width form.
     */
    public void show(Activity activity, int gravity, int posX, int posY, int width, int height) {
    }

    public abstract void hide();

    protected void onLoaded() {
        // Resets the eCPM; a price known for this ad must be set after this call.
        mEcpm = 0;
        EventManager.sendEvent("krq_ad_native_on_loaded", new Bundle());
        sendOnLoadEvent();
    }

    protected void onError(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        EventManager.sendEvent("krq_ad_native_on_error", bundle);
        sendOnErrorEvent(code, message);
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_native_on_clicked", new Bundle());
        sendOnClickEvent();
    }

    protected void onShown() {
        EventManager.sendEvent("krq_ad_native_on_shown", new Bundle());
        // Earn is reported before the show event, and only for an eCPM above 0.
        sendOnEarnEvent();
        sendOnShowEvent();
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_native_on_closed", new Bundle());
        sendOnCloseEvent();
    }
}
