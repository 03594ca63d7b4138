/*
 * Loads and shows one Xiaomi interstitial for the Activity passed to initWithActivity. loadAd
 * keeps the first ad of each result in mAdView. show displays it and routes the shown, clicked,
 * dismissed and render-fail callbacks into onShown, onClicked, onClosed and onError. onClosed
 * reloads at once, while onError retries after a delay that grows by 10 seconds with each
 * consecutive failure.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.ad.base.BaseInterstitialAd;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.interstitialad.MMAdInterstitial;
import com.xiaomi.ad.mediation.interstitialad.MMInterstitialAd;

import java.util.List;

/**
 * Adapter that keeps at most one loaded Xiaomi interstitial; a new load starts after every close or
 * error.
 */
public class InterstitialAd extends BaseInterstitialAd {
    private MMAdInterstitial mAd;
    private MMInterstitialAd mAdView;
    /**
     * Retry wait in milliseconds: 10000 for the first error, then 20000, 30000 and so on, and back
     * to 10000 after any successful load.
     */
    private long mReloadDelayTime = 10000;
    private Activity mActivity;

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    /**
     * Sets the Activity before loadAd, which needs it for the screen size and as the insert
     * Activity.
     */
    protected void initWithActivity(Activity activity, String adId) {
        init(adId);
        mActivity = activity;
        mAd = new MMAdInterstitial(activity.getApplication(), mAdId);
        mAd.onCreate();
        loadAd();
    }

    private void loadAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        int screenWidth = QMUIDisplayHelper.getScreenWidth(mActivity);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(mActivity);
        // Portrait only when the width is strictly smaller than the height, so equal sides fall to
        // the 1920x1080 landscape size.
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

        mAd.load(adConfig, new MMAdInterstitial.InsertAdListener() {
            @Override
            public void onInsertAdLoaded(List<MMInterstitialAd> list) {
                // Only the first ad of the list is kept. An empty list goes through onError and so
                // schedules a retry.
                if (list.size() > 0) {
                    mAdView = list.get(0);
                    onLoaded();
                    mReloadDelayTime = 10000;
                } else {
                    onError(-1, "No ad");
                }
            }

            @Override
            public void onInsertAdLoadError(MMAdError mmAdError) {
                onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    protected void onError(int errorCode, String errorMessage) {
        super.onError(errorCode, errorMessage);
        KLog.d("XiaomiAd", "InterstitialAd error %d %s", errorCode, errorMessage);
        // The ad is dropped on any error, including a render failure during show, so show cannot
        // reuse it.
        mAdView = null;
        // The delay is read here, before the increment below, so this retry waits the old value.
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
        // The next ad loads right away, as in the other formats.
        mAdView = null;
        loadAd();
    }

    @Override
    public void show() {
        // Without a loaded ad, show returns with no callback and starts no load.
        if (mAdView != null) {
            mAdView.show(new MMInterstitialAd.AdInsertActionListener() {
                @Override
                public void onAdShow() {
                    onShown();
                }

                @Override
                public void onAdClicked() {
                    onClicked();
                }

                @Override
                public void onAdDismissed() {
                    onClosed();
                }

                @Override
                public void onAdRenderFail(int errorCode, String errorMessage) {
                    onError(errorCode, errorMessage);
                }
            });
        }
    }
}
