/*
 * Splash ad base whose protected hooks, called by subclasses, post a named event through
 * EventManager and the matching BaseAd send method. Both an error and a normal close end in
 * mListener.onClosed(), so the caller continues the same way in either case.
 */
package com.velvabex.sdkmanager.ad.base;

import android.app.Activity;
import android.os.Bundle;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseSplashAd extends BaseAd {
    protected AdListener mListener = null;

    public BaseSplashAd() {
        adType = "SplashAd";
    }

    public interface AdListener {
        void onClosed();
    }

    public abstract void show(final Activity activity, final AdListener listener);

    protected void onLoaded() {
        mEcpm = 0;

        EventManager.sendEvent("krq_ad_splash_on_loaded", new Bundle());
        sendOnLoadEvent();
    }
    /**
     * A splash has no reward hook, so being shown also sends the earn event, before the show
     * event.
     */
    protected void onShown() {
        EventManager.sendEvent("krq_ad_splash_on_shown", new Bundle());

        sendOnEarnEvent();
        sendOnShowEvent();
    }
    protected void onError(int code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", msg);
        EventManager.sendEvent("krq_ad_splash_on_error", bundle);
        if (this.mListener != null) {
            this.mListener.onClosed();
        }

        sendOnErrorEvent(code, msg);
    }
    protected void onClicked() {
        EventManager.sendEvent("krq_ad_splash_on_clicked", new Bundle());
        sendOnClickEvent();
    }
    /**
     * The listener is told before BaseAd's close event is sent, the same order onError uses for
     * its error event.
     */
    protected void onClosed() {
        EventManager.sendEvent("krq_ad_splash_on_closed", new Bundle());
        if (this.mListener != null) {
            this.mListener.onClosed();
        }

        sendOnCloseEvent();
    }


}
