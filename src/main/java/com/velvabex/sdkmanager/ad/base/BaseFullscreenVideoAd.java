/*
 * Base for full-screen video ads, tagged "FullScreenVideoAd". Its show entry point takes an
 * optional result listener, and it has the same per-step hooks as the other formats: a named
 * EventManager event, then the BaseAd event, with earn sent before show.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.event.EventManager;

public abstract class BaseFullscreenVideoAd extends BaseAd {
    /**
     * Kept here for subclasses to store the listener passed to show; nothing in this class reads
     * or clears it.
     */
    protected AdListener mListener;

    public BaseFullscreenVideoAd() {
        adType = "FullScreenVideoAd";
    }

    public abstract void show(AdListener listener);

    public void show() {
        // Passes null, so implementations of show(AdListener) must handle a missing listener.
        show(null);
    }

    public abstract boolean isReadyToShow();

    protected void onLoaded() {
        // Resets the eCPM, so a known price must be set after this call.
        mEcpm = 0;
        EventManager.sendEvent("krq_ad_fullscreen_video_on_loaded", new Bundle());
        sendOnLoadEvent();
    }

    protected void onShown() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_shown", new Bundle());
        sendOnEarnEvent();
        sendOnShowEvent();
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_clicked", new Bundle());
        sendOnClickEvent();
    }

    protected void onError(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        EventManager.sendEvent("krq_ad_fullscreen_video_on_error", bundle);
        sendOnErrorEvent(code, message);
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_fullscreen_video_on_closed", new Bundle());
        sendOnCloseEvent();
    }

    public interface AdListener {
        void onResult(boolean completed, int reason);
    }
}
