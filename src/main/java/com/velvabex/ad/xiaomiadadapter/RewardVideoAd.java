/*
 * Loads and shows Xiaomi rewarded videos for one Activity, reporting show, click, reward and close
 * events through the base-class hooks. initWithActivity builds the SDK object and starts the first
 * load, whose result is kept in mAdView and checked by isReadyToShow. show registers the
 * interaction callbacks and plays the video. A close clears the ad and loads the next one at once,
 * and an error clears it and retries after a delay that grows by 10 seconds each time.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAd extends BaseRewardVideoAd {
    private MMAdRewardVideo mAd;
    private MMRewardVideoAd mAdView;
    /**
     * Retry delay in milliseconds, 10000 after a load succeeds. Each error posts with the current
     * value and then adds 10000, giving 10, 20 and 30 seconds for three failures in a row.
     */
    private long mReloadDelayTime = 10000;
    private Activity mActivity;

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    /**
     * loadAd depends on mActivity and mAd, so this must be called before any show. The Activity
     * also hosts the reward video.
     */
    protected void initWithActivity(Activity activity, String adId) {
        init(adId);
        mActivity = activity;
        mAd = new MMAdRewardVideo(activity.getApplication(), mAdId);
        mAd.onCreate();
        loadAd();
    }

    private void loadAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        int screenWidth = QMUIDisplayHelper.getScreenWidth(mActivity);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(mActivity);
        // A width strictly less than the height selects the portrait 1080x1920 size, and anything
        // else selects 1920x1080.
        if (screenWidth < screenHeight) {
            adConfig.imageWidth = 1080;
            adConfig.imageHeight = 1920;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
        } else {
            adConfig.imageWidth = 1920;
            adConfig.imageHeight = 1080;
            adConfig.viewWidth = 1920;
            adConfig.viewHeight = 1080;
        }

        adConfig.rewardCount = 1;    //激励视频按规则提供的奖励数量
        adConfig.rewardName = "金币";  //激励视频按规则提供的积分名称
        // The user id is read from the manager on every load, so each reload sends the current
        // value with the reward settings.
        adConfig.userId = SDKManager.getUserId();

        adConfig.setRewardVideoActivity(mActivity);

        mAd.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                // Storing the ad is what makes isReadyToShow true.
                mAdView = mmRewardVideoAd;
                onLoaded();
                mReloadDelayTime = 10000;
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    protected void onError(int errorCode, String errorMessage) {
        super.onError(errorCode, errorMessage);
        mAdView = null;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!mActivity.isDestroyed()) {
                loadAd();
            }
        }, mReloadDelayTime);
        mReloadDelayTime += 10000;
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        mAdView = null;
        loadAd();
    }

    @Override
    public void show(AdListener listener) {
        if (isReadyToShow()) {
            // mListener is replaced only when an ad is ready, so a call that is not ready leaves
            // the previous listener in place.
            mListener = listener;
            mAdView.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    onShownSuccess();
                }

                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    onClicked();
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {

                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {

                }

                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    onClosed();
                }

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    // The reward comes only from onAdReward. Completion and skip events are
                    // ignored and grant nothing.
                    onGotReward();
                }

                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                    onError(mmAdError.errorCode, mmAdError.errorMessage);
                }
            });
            mAdView.showAd(mActivity);
        } else {
            // A show that is not ready answers at once with false, false and code 0, and it does
            // not start a load.
            listener.onResult(false, false, 0);
        }
    }

    @Override
    public boolean isReadyToShow() {
        return mAdView != null;
    }
}
