/*
 * Wraps a Xiaomi mediation banner. initWithActivity builds a bottom-centred FrameLayout over the
 * activity content, creates the SDK banner and starts a load. Load results go to onLoaded or
 * onError. onError schedules another loadAd on the main looper, and the delay grows with each
 * failure. show reveals the container and renders the loaded ad into it once, while hide only
 * hides the container.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.ad.base.BaseBannerAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

public class BannerAd extends BaseBannerAd {
    private MMBannerAd mAdView;
    private MMAdBanner mAd;
    private ViewGroup mAdContainer;
    private Activity mActivity;
    /**
     * Milliseconds to wait before the next reload after a failure. It starts at 10000, grows by
     * 10000 per error and returns to 10000 after a successful load, so three failures in a row
     * wait 10 s, 20 s and 30 s.
     */
    private long mReloadDelayTime = 10000;

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    /**
     * Must run before show, hide or any error path, because those use the container and activity
     * set here; init alone leaves both null.
     */
    protected void initWithActivity(final Activity activity, String adId) {
        init(adId);
        mActivity = activity;
        mAdContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAdContainer.setLayoutParams(lp);
        activity.addContentView(mAdContainer, lp);
        // GONE, so the empty container takes no layout space until show makes it visible.
        mAdContainer.setVisibility(View.GONE);
        mAd = new MMAdBanner(activity.getApplication(), adId);
        mAd.onCreate();
        loadAd();
    }

    private void loadAd() {
        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.supportDeeplink = true;
        mmAdConfig.imageWidth = 600;
        mmAdConfig.imageHeight = 90;

        mmAdConfig.viewWidth = 600;
        mmAdConfig.viewHeight = 90;
        mmAdConfig.setBannerContainer(mAdContainer); // 设置Banner广告容器
        mmAdConfig.setBannerActivity(mActivity);
        mAd.load(mmAdConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                // Only the first banner in the list is kept. An empty list is reported as an
                // error, so it also goes through the delayed retry.
                if (list.size() > 0) {
                    mAdView = list.get(0);
                    BannerAd.this.onLoaded();
                    mReloadDelayTime = 10000;
                } else {
                    BannerAd.this.onError(-1, "no ad");

                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError mmAdError) {
                BannerAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    protected void onError(int errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        KLog.d("XiaomiAd", "Banner error %d %s", errorCode, errorMsg);
        // 延迟重新加载，每次失败后延迟增加10秒
        // Retries end once the activity is destroyed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!mActivity.isDestroyed()) {
                loadAd();
            }
        }, mReloadDelayTime);
        mReloadDelayTime += 10000;
    }

    @Override
    public void show(Activity activity, int x, int y, int w, int h) {
        // The position and size arguments are not used. The ad is drawn only when one is loaded
        // and the container has no child views yet, so after the first render later calls just
        // make the container visible again.
        mAdContainer.setVisibility(View.VISIBLE);
        if (mAdView != null && mAdContainer.getChildCount() == 0) {
            mAdView.show(new MMBannerAd.AdBannerActionListener() {
                @Override
                public void onAdShow() {//广告展示
                    BannerAd.this.onShown();
                }

                @Override
                public void onAdClicked() {//广告点击
                    BannerAd.this.onClicked();
                }

                @Override
                public void onAdDismissed() {   //广告关闭
                    BannerAd.this.onClosed();
                }

                @Override
                public void onAdRenderFail(int errCode, String message) {
                    // Render failures go through onError as well, so they also schedule a reload
                    // and lengthen the retry delay.
                    BannerAd.this.onError(errCode, message);
                }
            });
        }
    }

    @Override
    public void hide() {
        mAdContainer.setVisibility(View.GONE);
    }
}
