/*
 * Shows a Xiaomi template ad inside a container view laid over the Activity's content at bottom
 * center. initWithActivity builds that container and adds it hidden, then starts loading. A loaded
 * template is held in mTemplateAd until show makes the container visible and renders it. Dismissal
 * and hide both end in onClosed, which destroys the template and starts the next load. Load and
 * render errors retry after a delay that grows by 10 seconds per consecutive failure.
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
import com.velvabex.sdkmanager.ad.base.BaseNativeAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

public class NativeAd extends BaseNativeAd {

    private MMAdTemplate mAd;
    private long mReloadDelayTime = 10000;
    private MMTemplateAd mTemplateAd;
    private ViewGroup mAdContainer;

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    protected void initWithActivity(Activity activity, String adId) {
        init(adId);

        // The container is created from the Activity, and onError relies on this when it casts the
        // container's context back to Activity. It stays invisible until show.
        mAdContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAdContainer.setLayoutParams(layoutParams);
        activity.addContentView(mAdContainer, layoutParams);
        mAdContainer.setVisibility(View.INVISIBLE);
        mAd = new MMAdTemplate(activity.getApplication(), mAdId);
        mAd.onCreate();
        loadAd();
    }

    private void loadAd() {
        MMAdConfig adConfig = new MMAdConfig();
        // The size is fixed at portrait 1080x1920 whatever the orientation, and the SDK renders
        // into mAdContainer.
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.setTemplateContainer(mAdContainer);

        mAd.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if (list != null && !list.isEmpty()) {
                    // A template still held after a render error is released before it is replaced.
                    if (mTemplateAd != null) {
                        mTemplateAd.destroy();
                    }
                    mTemplateAd = list.get(0);
                    onLoaded();
                    mReloadDelayTime = 10000;
                } else {
                    onError(-1, "no ad");
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    protected void onError(int errorCode, String errorMessage) {
        super.onError(errorCode, errorMessage);
        KLog.d("XiaomiAd", "NativeAd error %d %s", errorCode, errorMessage);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The destroyed-Activity check ends the retry chain once the screen is gone. For
            // example, two failures in a row wait 10 s and then 20 s, and the next success resets
            // the delay to 10 s.
            if (!((Activity) mAdContainer.getContext()).isDestroyed()) {
                loadAd();
            }
        }, mReloadDelayTime);
        mReloadDelayTime += 10000;
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        // The null check means a second close, or a hide after dismissal, neither destroys again
        // nor starts another load.
        if (mTemplateAd != null) {
            mTemplateAd.destroy();
            mTemplateAd = null;
            loadAd();
        }
    }

    @Override
    public void show(Activity activity, int width, int height, int left, int top, int gravity) {

    }

    @Override
    public void show(Activity activity, int width, int height, int left, int top) {
        // The size and position arguments are not read, so placement comes from the container's
        // layout params set at init. Without a loaded template nothing happens.
        if (mTemplateAd != null) {
            mAdContainer.setVisibility(View.VISIBLE);
            mTemplateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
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
                public void onError(MMAdError mmAdError) {
                    // NativeAd.this is needed because this listener declares its own onError.
                    NativeAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdRenderFailed() {
                    NativeAd.this.onError(-1, "Render Failed");
                }
            });
        }
    }

    @Override
    public void hide() {
        // The container is hidden and emptied before onClosed, so the destroyed template's view
        // does not stay on screen.
        mAdContainer.setVisibility(View.GONE);
        mAdContainer.removeAllViews();
        if (mTemplateAd != null) {
            onClosed();
        }
    }
}
