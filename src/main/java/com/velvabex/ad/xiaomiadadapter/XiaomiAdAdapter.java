/*
 * Bridges the app's ad-manager interface to the Xiaomi mediation SDK. init lays a full-screen
 * container over the activity and starts the SDK, and only the SDK's success callback posts initAd
 * to the UI thread. initAd creates one ad object per format whose config id is non-empty. Every
 * show, hide and ready method checks its ad field first, so a format with no id, or any format
 * before or without a successful init, gets a no-op or a negative result. Banner and native show
 * and hide calls are posted to the UI thread through the stored activity.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.Utils;
import com.velvabex.sdkmanager.ad.AdModels;
import com.velvabex.sdkmanager.ad.base.BaseAdAdapter;
import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseSplashAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class XiaomiAdAdapter extends BaseAdAdapter
{
    private static final String TAG = "XiaomiAd";

    /**
     * Activity passed to init; later UI-thread posts and ad creation go through it rather than the
     * activity given to each show call.
     */
    private Activity mActivity;
    private AdModels.AdConfig mConfig;
    /**
     * Full-screen FrameLayout shared by both custom native ad instances as their parent view.
     */
    private ViewGroup mAdContainer;

    private SplashAd mSplashAd;
    private RewardVideoAd mRewardVideoAd;
    private FullscreenVideoAd mFullscreenVideoAd;
    private InterstitialAd mInterstitialAd;
    private CustomNativeAd mCustomNativeAd;
    /**
     * Second custom native instance on the same ad id, so one can be shown while the other is in
     * use or still loading.
     */
    private CustomNativeAd mCustomNativeAd2;
    private NativeAd mNativeAd;
    private BannerAd mBannerAd;
    /** Set on the UI thread once the SDK init has succeeded and initAd has run. */
    private boolean mAdsInited;

    @Override
    public void init(Activity activity, AdModels.AdConfig config)
    {
        mActivity = activity;
        mConfig = config;
        // The container fills the screen with bottom-centre gravity and is added on top of the
        // activity's existing content, so children placed in it float over the app's own views.
        mAdContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mAdContainer.setLayoutParams(layoutParams);
        activity.addContentView(mAdContainer, layoutParams);
        // Debug logging and the SDK's staging mode both come straight from the config flags.
        MIMOAdSdkConfig sdkConfig = new MIMOAdSdkConfig.Builder().setDebug(mConfig.enableDebug)
                .setStaging(mConfig.enableXiaomiTestAd).build();
        MiMoNewSdk.init(activity.getApplication(), mConfig.appId,
                Utils.getAppName(activity.getApplication()),
                sdkConfig, new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                KLog.d(TAG, "mediation config init success");
                // The ad objects are created on the UI thread because initAd runs here, and only
                // after a successful init.
                activity.runOnUiThread(XiaomiAdAdapter.this::initAd);
            }

            @Override
            public void onFailed(int errCode) {
                // Failure is only logged: initAd never runs, every ad field stays null, and each
                // show call takes its fallback branch.
                KLog.d(TAG, "mediation config init failed %d", errCode);
            }
        });
    }

    /**
     * Each format is created only when its id string has length above zero; an empty id leaves
     * that field null, and its show methods then fall back.
     */
    private void initAd()
    {
        mAdsInited = true;
        if (mConfig.splashAdId.length() > 0) {
            mSplashAd = new SplashAd();
            mSplashAd.initWithActivity(mActivity, mConfig.splashAdId);
        }
        if (mConfig.rewardVideoAdId.length() > 0) {
            mRewardVideoAd = new RewardVideoAd();
            mRewardVideoAd.initWithActivity(mActivity, mConfig.rewardVideoAdId);
        }
        if (mConfig.fullscreenVideoAdId.length() > 0) {
            mFullscreenVideoAd = new FullscreenVideoAd();
            mFullscreenVideoAd.initWithActivity(mActivity, mConfig.fullscreenVideoAdId);
        }
        if (mConfig.interstitialAdId.length() > 0) {
            mInterstitialAd = new InterstitialAd();
            mInterstitialAd.initWithActivity(mActivity, mConfig.interstitialAdId);
        }
        if (mConfig.nativeAdId.length() > 0) {
            // In custom mode two instances share the id and the container, and the plain NativeAd
            // is never created; otherwise only the plain one exists.
            if (mConfig.enableCustomNativeAd) {
                mCustomNativeAd = new CustomNativeAd();
                mCustomNativeAd.initWithActivity(mActivity, mConfig.nativeAdId, mAdContainer);
                mCustomNativeAd2 = new CustomNativeAd();
                mCustomNativeAd2.initWithActivity(mActivity, mConfig.nativeAdId, mAdContainer);
            } else {
                mNativeAd = new NativeAd();
                mNativeAd.initWithActivity(mActivity, mConfig.nativeAdId);
            }
        }
        if (mConfig.bannerAdId.length() > 0) {
            mBannerAd = new BannerAd();
            mBannerAd.initWithActivity(mActivity, mConfig.bannerAdId);
        }
    }

    /**
     * The user id, age and consent setters are not passed to the SDK; they do nothing here.
     */
    @Override
    public void setUserId(String userId)
    {
    }

    @Override
    public void setAge(int age) {
    }

    @Override
    public void setPrivacyPolicyConsent(boolean ok)
    {
    }

    @Override
    public void showSplashAd(Activity activity, BaseSplashAd.AdListener listener)
    {
        if (mSplashAd != null) {
            mSplashAd.show(activity, listener);
        } else {
            // With no splash ad the listener is told it closed right away, so the caller continues
            // as if a splash had ended.
            listener.onClosed();
        }
    }

    @Override
    public void showRewardVideoAd(BaseRewardVideoAd.AdListener listener)
    {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.show(listener);
        } else {
            // With no reward ad the listener gets an immediate result with both flags false and
            // zero.
            listener.onResult(false, false, 0);
        }
    }

    @Override
    public boolean isRewardVideoAdReady()
    {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isReadyToShow();
        } else {
            return false;
        }
    }

    @Override
    public void showFullscreenVideoAd(BaseFullscreenVideoAd.AdListener listener)
    {
        if (mFullscreenVideoAd != null) {
            mFullscreenVideoAd.show(listener);
        } else if (listener != null) {
            // Reports the ad as not shown, as for a format with no ad loaded.
            listener.onResult(false, -1);
        }
    }

    @Override
    public boolean isFullscreenVideoAdReady()
    {
        if (mFullscreenVideoAd != null) {
            return mFullscreenVideoAd.isReadyToShow();
        } else {
            return false;
        }
    }

    @Override
    public void showInterstitialAd()
    {
        // With no interstitial ad the call does nothing and reports nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void showBannerAd(Activity activity, int offsetX, int offsetY, int xDirection, int yDirection) {
        if (mBannerAd != null) {
            mActivity.runOnUiThread(() -> mBannerAd.show(activity, offsetX, offsetY, xDirection, yDirection));
        }
    }

    @Override
    public void hideBannerAd() {
        if (mBannerAd != null) {
            mActivity.runOnUiThread(() -> mBannerAd.hide());
        }
    }

    @Override
    public void showNativeAd(Activity activity, int offsetX, int offsetY, int maxWidth, int maxHeight) {
        // Custom mode routes to the layout overload with layout type 1; otherwise the plain native
        // ad is used.
        if (mConfig.enableCustomNativeAd) {
            showNativeAd(activity, 1, offsetX, offsetY, maxWidth, maxHeight);
        } else {
            if (mNativeAd != null) {
                mActivity.runOnUiThread(() -> mNativeAd.show(activity, offsetX, offsetY, maxWidth, maxHeight));
            }
        }
    }

    @Override
    public void showNativeAd(Activity activity, int layoutType, int offsetX, int offsetY, int maxWidth, int maxHeight) {
        // Prefers the first instance, then the second, choosing whichever reports it is ready;
        // when the second exists but neither is ready, nothing is shown.
        if (mCustomNativeAd != null && mCustomNativeAd.isReadyToUse()) {
            mActivity.runOnUiThread(() -> mCustomNativeAd.show(activity, layoutType, offsetX, offsetY, maxWidth, maxHeight));
        } else if (mCustomNativeAd2 != null && mCustomNativeAd2.isReadyToUse()) {
            mActivity.runOnUiThread(() -> mCustomNativeAd2.show(activity, layoutType, offsetX, offsetY, maxWidth, maxHeight));
        } else if (mCustomNativeAd2 == null && mConfig.enableCustomNativeAd) {
            // Built on the UI thread, and only after initAd, which would otherwise replace it.
            mActivity.runOnUiThread(() -> {
                // Checked again on the UI thread because several posted tasks can queue before any
                // runs; only the first creates the instance, and before initAd none is created.
                if (mAdsInited && mCustomNativeAd2 == null) {
                    mCustomNativeAd2 = new CustomNativeAd();
                    mCustomNativeAd2.initWithActivity(mActivity, mConfig.nativeAdId, mAdContainer);
                }
            });
        }
    }

    @Override
    public void hideNativeAd() {
        if (mConfig.enableCustomNativeAd) {
            // Only an instance that reports it is in use is hidden, so an idle or still-loading
            // one is left alone.
            if (mCustomNativeAd != null && mCustomNativeAd.isInUsing()) {
                mActivity.runOnUiThread(() -> mCustomNativeAd.hide());
            }
            if (mCustomNativeAd2 != null && mCustomNativeAd2.isInUsing()) {
                mActivity.runOnUiThread(() -> mCustomNativeAd2.hide());
            }
        } else {
            if (mNativeAd != null) {
                mActivity.runOnUiThread(() -> mNativeAd.hide());
            }
        }
    }
}
