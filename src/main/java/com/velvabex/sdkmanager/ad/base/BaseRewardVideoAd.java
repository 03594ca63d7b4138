/*
 * Reward-video ad base that subclasses drive by calling its protected lifecycle hooks, each of
 * which posts a named event through EventManager and the matching BaseAd send method. The shown
 * and reward hooks set mPlayed and mReward, and onClosed reports both together with mEcpm to the
 * listener, then drops the listener.
 */
package com.velvabex.sdkmanager.ad.base;

import android.os.Bundle;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.event.EventManager;

import java.util.Locale;

public abstract class BaseRewardVideoAd extends BaseAd {
    protected AdListener mListener = null;
    /**
     * Set only by onGotReward and never reset in this class, so it carries over to later shows of
     * the same instance.
     */
    protected boolean mReward = false;
    protected boolean mPlayed = false;

    public BaseRewardVideoAd() {
        adType = "RewardVideoAd";
    }

    public interface AdListener {
        void onResult(boolean reward, boolean played, int eCPM);
    }

    public abstract boolean isReadyToShow();
    public abstract void show(AdListener listener);

    protected void onLoaded() {
        mEcpm = 0;

        EventManager.sendEvent("krq_ad_reward_video_on_loaded", new Bundle());
        sendOnLoadEvent();
    }
    protected void onShownSuccess() {
        mPlayed = true;
        EventManager.sendEvent("krq_ad_reward_video_on_shown", new Bundle());
        sendOnShowEvent();
    }
    /**
     * A reward sends both the earn and the complete events, in that order.
     */
    protected void onGotReward() {
        mReward = true;
        EventManager.sendEvent("krq_ad_reward_video_got_reward", new Bundle());

        sendOnEarnEvent();
        sendOnCompleteEvent();
    }
    protected void onClosed() {
        EventManager.sendEvent("krq_ad_reward_video_on_close", new Bundle());
        sendOnCloseEvent();

        // Clearing the listener after the callback means a second close reports nothing.
        if (mListener != null) {
            mListener.onResult(mReward, mPlayed, mEcpm);
            mListener = null;
        }
    }
    protected void onClicked() {
        EventManager.sendEvent("krq_ad_reward_video_on_clicked", new Bundle());
        sendOnClickEvent();
    }
    protected void onError(int code, String msg) {
        KLog.d("RewardVideoAd", String.format(Locale.CHINA, "Error code:%d msg:%s", code, msg));
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", msg);
        EventManager.sendEvent("krq_ad_reward_video_on_error", bundle);

        // An error reports eCPM as 0 whatever mEcpm holds, and calls the listener before BaseAd's
        // error event is sent.
        if (this.mListener != null) {
            this.mListener.onResult(mReward, mPlayed, 0);
        }

        sendOnErrorEvent(code, msg);
    }
}
