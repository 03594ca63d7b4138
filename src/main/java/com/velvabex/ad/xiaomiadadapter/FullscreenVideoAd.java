/*
 * Wraps the Xiaomi mediation full-screen interstitial so the manager can load, show and reload one
 * video at a time. initWithActivity creates the SDK object and starts the first load, and a
 * successful load stores the ad in mAdView, which isReadyToShow checks. show attaches callbacks
 * that forward shown, clicked, closed and render-fail events into the base-class hooks. The
 * overridden onClosed and onError clear mAdView, answer the caller's listener once and start the
 * next load.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class FullscreenVideoAd extends BaseFullscreenVideoAd {

    private MMAdFullScreenInterstitial mAd;
    private MMFullScreenInterstitialAd mAdView;
    /**
     * Milliseconds to wait before the next retry. onError posts with the current value and then
     * adds 10000, so consecutive failures wait 10, 20 and 30 seconds, and a successful load sets
     * it back to 10000.
     */
    private long mReloadDelayTime = 10000;
    private Activity mActivity;

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    /**
     * Must run before show or any load, because loadAd reads mActivity and mAd while init only
     * records the id. The SDK object is built on the Application context, and the Activity is kept
     * for the screen size and for showing.
     */
    protected void initWithActivity(Activity activity, String adId) {
        init(adId);
        mActivity = activity;
        mAd = new MMAdFullScreenInterstitial(activity.getApplication(), mAdId);
        mAd.onCreate();
        loadAd();
    }

    private void loadAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        int screenWidth = QMUIDisplayHelper.getScreenWidth(mActivity);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(mActivity);
        // Orientation comes from comparing the sides: a 1080 by 2340 screen is taller than wide
        // and gets the 1080x1920 portrait size, while a square or wider screen gets 1920x1080.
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

        adConfig.setInsertActivity(mActivity);

        mAd.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                if (ad != null) {
                    // mAdView is set before onLoaded, so a listener may show the ad from that
                    // callback.
                    mAdView = ad;
                    onLoaded();
                    mReloadDelayTime = 10000;
                } else {
                    // A null ad is treated like a load failure, so it also schedules a delayed
                    // retry.
                    onError(-1, "No ad");
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        // Clearing mAdView before reloading makes isReadyToShow false until the new load arrives,
        // so the closed ad cannot be shown again.
        mAdView = null;
        loadAd();
        if (mListener != null) {
            // A close counts as success with code 0, and clearing mListener afterwards keeps a
            // later close or error from reaching the same caller.
            mListener.onResult(true, 0);
            mListener = null;
        }
    }

    @Override
    protected void onError(int errorCode, String errorMessage) {
        super.onError(errorCode, errorMessage);
        KLog.d("XiaomiAd", "FullscreenVideoAd error %d %s", errorCode, errorMessage);
        mAdView = null;
        // A show that fails to render reports the error code as its reason.
        if (mListener != null) {
            mListener.onResult(false, errorCode);
            mListener = null;
        }
        // Retries run on the main thread, and the destroyed check stops loading once the Activity
        // is gone, which also ends the chain of retries.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!mActivity.isDestroyed()) {
                loadAd();
            }
        }, mReloadDelayTime);
        mReloadDelayTime += 10000;
    }

    @Override
    public void show(AdListener listener) {
        // The listener, which may be null, hears the result once: completed on close, else false
        // with the error code, or -1 when no ad is loaded.
        if (isReadyToShow()) {
            mListener = listener;
            mAdView.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                @Override
                public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    onShown();
                }

                @Override
                public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    onClicked();
                }

                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    onClosed();
                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int errorCode, String errorMessage) {
                    onError(errorCode, errorMessage);
                }
            });
            mAdView.showAd(mActivity);
        } else if (listener != null) {
            listener.onResult(false, -1);
        }
    }

    @Override
    public boolean isReadyToShow() {
        return mAdView != null;
    }
}
