/*
 * Base for offer-wall ads, tagged "OfferWallAd", a type that BaseAd files under "UnknownAdEvent".
 * Unlike the other formats, it never resets or reports eCPM. It sends EventManager and BaseAd
 * events for load, show, click, credit, close and error, and drops the stored listener when the
 * wall closes.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.event.EventManager;

import java.util.Locale;

public abstract class BaseOfferWallAd extends BaseAd {

    public BaseOfferWallAd() {
        adType = "OfferWallAd";
    }

    public abstract void show(Listener listener);
    public abstract boolean isOfferwallAvailable();

    /**
     * Set by subclasses when the wall is shown. It is cleared in onClosed after the close events
     * go out, so credit updates that arrive later have no listener to reach.
     */
    protected Listener mListener;

    protected void onLoaded() {
        EventManager.sendEvent("krq_ad_offerwall_on_loaded", new Bundle());
        sendOnLoadEvent();
    }

    protected void onShownSuccess() {
        EventManager.sendEvent("krq_ad_offerwall_on_shown", new Bundle());
        sendOnShowEvent();
    }

    protected void onClosed() {
        EventManager.sendEvent("krq_ad_offerwall_on_close", new Bundle());
        sendOnCloseEvent();
        mListener = null;
    }

    protected void onClicked() {
        EventManager.sendEvent("krq_ad_offerwall_on_clicked", new Bundle());
        sendOnClickEvent();
    }

    protected void onGotCredit() {
        EventManager.sendEvent("krq_ad_offerwall_on_credit", new Bundle());
        sendOnClickEvent();
    }

    protected void onError(int code, String msg) {
        // The error is logged here and again by sendOnErrorEvent under the "OfferWallAd" tag.
        KLog.d("OfferWall", String.format(Locale.CHINA, "Error code:%d msg:%s", code, msg));
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", msg);
        EventManager.sendEvent("krq_ad_offerwall_on_error", bundle);
        sendOnErrorEvent(code, msg);
    }


    public interface Listener {
        void onCreditsUpdate(int addCredits, int totalCredits);
        void onClosed();
    }
}
