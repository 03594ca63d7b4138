/*
 * Shared base for every ad format. It holds the placement id, the format name and the current
 * eCPM, and turns lifecycle callbacks into log lines and analytics events. Subclasses set adType
 * in their constructor, which picks the event name in sendAdEvent, and call the protected send
 * methods as the ad loads, shows, is clicked, completes, closes or fails. sendOnEarnEvent also
 * posts a positive eCPM to the server.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Build;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.event.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAd {

    public abstract void init(String id);

    protected String mAdId;
    protected String adType = "Invalid";
    /**
     * The format subclasses reset this to 0 in onLoaded. A subclass has to set it after that call
     * and before the ad is shown, or the earn report never fires.
     */
    protected int mEcpm = 0;

    protected void sendOnErrorEvent(int code, String msg) {
        KLog.d(adType, "onError: code:%d msg:%s", code, msg);
        sendAdEvent("OnError", code, msg);
    }

    protected void sendOnLoadEvent() {
        KLog.d(adType, "on load.");
        sendAdEvent("OnLoad", 0, "");
    }

    protected void sendOnShowEvent() {
        KLog.d(adType, "on show.");
        sendAdEvent("OnShow", 0, "");
    }

    protected void sendOnClickEvent() {
        KLog.d(adType, "on click.");
        sendAdEvent("OnClick", 0, "");
    }

    protected void sendOnCompleteEvent() {
        KLog.d(adType, "on complete.");
        sendAdEvent("OnComplete", 0, "");
    }

    protected void sendOnCloseEvent() {
        KLog.d(adType, "on close.");
        sendAdEvent("OnClose", 0, "");
    }

    private void sendAdEvent(String event, int code, String msg) {
        String eventName = "UnknownAdEvent";
        // Types outside this list, such as "OfferWallAd" and the default "Invalid", fall through
        // to "UnknownAdEvent".
        switch (adType) {
            case "NativeAd" -> eventName = "NativeAdEvent";
            case "InterstitialAd" -> eventName = "InterstitialAdEvent";
            case "RewardVideoAd" -> eventName = "RewardVideoAdEvent";
            case "BannerAd" -> eventName = "BannerAdEvent";
            case "SplashAd" -> eventName = "SplashAdEvent";
            case "FullScreenVideoAd" -> eventName = "FullScreenVideoAdEvent";
        }

        JSONObject object = new JSONObject();
        try {
            object.put("adPosId", mAdId);
            object.put("event", event);
            object.put("code", code);
            object.put("msg", msg);
            object.put("device", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The numeric value is mEcpm only for OnEarn and 0 for every other event.
        EventManager.sentVelvabexEvent(eventName, event.equals("OnEarn") ? mEcpm : 0, object.toString());
    }

    public void sendOnEarnEvent() {
        // Nothing is sent for an eCPM of 0 or less, so a shown ad whose mEcpm was never set gives
        // no earn event and no server report.
        if (mEcpm > 0) {
            KLog.d(adType, "on earn %d分", mEcpm);
            sendAdEvent("OnEarn", 0, "");

            JSONObject object = new JSONObject();
            try {
                // A user id that was never stored is sent as "-1".
                object.put("userId", SDKManager.getMMKV().getString(Constants.USER_ID, "-1"));
                object.put("ecpm", mEcpm);
                object.put("adType", adType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The response is only logged; a failed report is not retried.
            HttpUtils.httpPostWithAppid("https://game.example/default/user/videoAd", object, new HttpUtils.HttpListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    KLog.d(adType, "report ecpm " + data.toString());
                }

                @Override
                public void onFail(JSONObject data) {
                    KLog.d(adType, "report ecpm error " + data.toString());
                }
            });
        }
    }
}
