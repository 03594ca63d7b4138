/*
 * Loads one Xiaomi mediation feed ad and draws it into one of four custom layouts, inside a
 * FrameLayout that initWithActivity adds to a root supplied by the caller. A successful load sets
 * readyToUse through onLoaded. Errors schedule a reload whose delay grows with each failure. show
 * picks a layout by type, binds the ad's text and media, and registers the views with the SDK,
 * whose callbacks report shown, clicked and error. hide empties the container on the UI thread
 * and, through onClosed, destroys the ad, starts the next load and notifies the JavaScript side.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.ad.base.BaseNativeAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class CustomNativeAd extends BaseNativeAd {
    private MMAdFeed mAd;
    private MMFeedAd mmFeedAd;

    private View mAdContent;
    private Activity mActivity;
    private ViewGroup mAdContainer;
    /**
     * Milliseconds before a retry after an error. It is 10000 at first, grows by 10000 per
     * consecutive error and goes back to 10000 when a load succeeds.
     */
    private long mReloadDelayTime = 10000;
    /**
     * Holds the description view, which every layout hands to the SDK as its only clickable view.
     */
    private View mCTAView;
    /**
     * Set by onLoaded and cleared by show, so it is true only while a loaded ad has not yet been
     * displayed.
     */
    private boolean readyToUse = false;
    /**
     * True from a show that passes the guard until the next hide.
     */
    private boolean inUsing = false;

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    /**
     * The container is attached to bannerRoot rather than to the activity content. This must run
     * before show or hide, and the retry callback and hide both read the mActivity set here.
     */
    protected void initWithActivity(final Activity activity, String adId, ViewGroup bannerRoot) {
        init(adId);
        mActivity = activity;
        mAdContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bannerRoot.addView(mAdContainer, lp);
        // Any state other than VISIBLE lets show proceed; hide later switches the container to
        // GONE.
        mAdContainer.setVisibility(View.INVISIBLE);
        mAd = new MMAdFeed(activity.getApplication(), adId);
        mAd.onCreate();
        loadAd();
    }

    public boolean isReadyToUse() {
        return readyToUse;
    }

    public boolean isInUsing() {
        return inUsing;
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        readyToUse = true;
    }

    private void loadAd() {
        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.imageHeight = 240;
        mmAdConfig.imageWidth = 240;
        // One ad per request, to fill the single mmFeedAd slot that the load callback takes from
        // the first list entry.
        mmAdConfig.adCount = 1;  //单次拉取广告数
        mmAdConfig.setFeedActivity(mActivity);
        mAd.load(mmAdConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // A null or empty list is treated like a load error, so it also triggers the
                // delayed retry.
                if (list == null || list.size() <= 0) {
                    CustomNativeAd.this.onError(-1, "no ad");
                    return;
                }
                // An ad still held after an error is released before it is replaced.
                if (mmFeedAd != null) {
                    mmFeedAd.destroy();
                }
                mmFeedAd = list.get(0);
                CustomNativeAd.this.onLoaded();
                mReloadDelayTime = 10000;
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                CustomNativeAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    @Override
    protected void onError(int errorCode, String errorMsg) {
        // Every error goes through here, whether it comes from loading or from the registered
        // views. Each one calls the base handler, logs the code and message, and schedules a
        // loadAd that is skipped once the activity is destroyed.
        super.onError(errorCode, errorMsg);
        KLog.d("XiaomiAd", "NativeAd error %d %s", errorCode, errorMsg);
        // 延迟重新加载，每次失败后延迟增加10秒
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!mActivity.isDestroyed()) {
                loadAd();
            }
        }, mReloadDelayTime);
        mReloadDelayTime += 10000;
    }

    @Override
    protected void onClosed() {
        // Reached from hide when an ad is held. The shown ad is destroyed and dropped before a
        // fresh load starts, so mmFeedAd stays null, and show does nothing, until that load
        // returns. The JavaScript notification is sent whether or not an ad was held.
        super.onClosed();
        if (mmFeedAd != null) {
            mmFeedAd.destroy();
            mmFeedAd = null;
            loadAd();
        }
        JavaScriptProxy.runJSCode("AppProxy.onXiaoMiCustomNativeAdClosed()");
    }

    @Override
    public void show(Activity activity, int x, int y, int w, int h) {
        // Without an explicit type, the full-screen layout 1 is used, and it ignores the position
        // arguments.
        show(activity, 1, x, y, w, h);
    }

    @Override
    public void show(Activity activity, int type, int x, int y, int w, int h) {
        // Nothing is drawn without a loaded ad or while the container is already visible. A type
        // outside 1 to 4 matches no case and draws nothing, but still changes the two flags below.
        if (mmFeedAd == null || mAdContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (type) {
            case 1:
                showType1(activity);
                break;
            case 2:
                showType2(activity, x, y, w, h);
                break;
            case 3:
                showType3(activity, x, y, w, h);
                break;
            case 4:
                showType4(activity, x, y, w, h);
                break;
        }

        readyToUse = false;
        inUsing = true;
    }

    /**
     * Full-screen layout. The container fills the root, the close button appears after 1.5 s, the
     * download view pulses, and the SDK callback only reports the impression.
     */
    private void showType1(final Activity activity) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAdContainer.setLayoutParams(lp);
        // Types 2 to 4 translate mAdContent, which is this same container, so an offset left by an
        // earlier show is cleared here.
        mAdContainer.setTranslationX(0);
        mAdContainer.setTranslationY(0);
        mAdContainer.setVisibility(View.VISIBLE);

        // View.inflate with a non-null root attaches the layout and returns that root, so
        // mAdContent refers to mAdContainer itself from here on.
        mAdContent = View.inflate(activity, R.layout.custom_native_ad_type_1, mAdContainer);
        // 拦截点击，避免穿透到下层
        mAdContent.setOnClickListener(v -> {
        });
        mAdContent.findViewById(R.id.btn_close).setOnClickListener(v -> hide());
        TextView descView = mAdContent.findViewById(R.id.desc);
        descView.setText(mmFeedAd.getDescription());
        ImageView imgView = mAdContent.findViewById(R.id.image);
        // Pattern types 1 to 4 load the first image through Glide, if there is one. Type 5 puts
        // the SDK video view into video_container at full size. Any other type leaves both empty.
        switch (mmFeedAd.getPatternType()) {
            case 1:
            case 2:
            case 3:
            case 4://图片广告
                if (mmFeedAd.getImageList().size() > 0) {
                    String imgUrl = mmFeedAd.getImageList().get(0).getUrl();
                    Glide.with(activity).load(imgUrl).into(imgView);
                }
                break;
            case 5: //视频广告
                FrameLayout videoContainer = mAdContent.findViewById(R.id.video_container);
                videoContainer.addView(mmFeedAd.getVideoView(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
        }

        View btnclose = mAdContent.findViewById(R.id.btn_close);
        btnclose.setVisibility(View.INVISIBLE);
        // The animator only serves as a 1500 ms timer. Its values are never read, and its end
        // listener reveals the close button hidden just above.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(1500);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    btnclose.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
        valueAnimator.start();

        // Scales the download view between 100% and 110% about its centre, taking one second each
        // way and reversing without end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f,
                1.1f,
                1f,
                1.1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        mAdContent.findViewById(R.id.download).startAnimation(scaleAnimation);

        // Only the description is clickable through the SDK. ad_view is passed as both of the
        // first two view arguments and as the only focusable view, with zero-size layout params.
        mCTAView = descView;
        List<View> focusableViews = new ArrayList<>();
        focusableViews.add(mAdContent.findViewById(R.id.ad_view));
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mCTAView);
        FrameLayout.LayoutParams clickLayoutParams = new FrameLayout.LayoutParams(0, 0);
        mmFeedAd.registerView(activity, mAdContent.findViewById(R.id.ad_view), mAdContent.findViewById(R.id.ad_view),
                focusableViews, clickableViews, clickLayoutParams, new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {
                        CustomNativeAd.this.onShown();
                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        CustomNativeAd.this.onClicked();
                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                        CustomNativeAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
                    }
                }, null);
    }

    /**
     * Wrap-content layout with title, icon and image. It is scaled and moved only after the SDK
     * reports it shown, because the scale needs the view's laid-out size.
     */
    private void showType2(Activity activity, int x, int y, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAdContainer.setLayoutParams(lp);
        mAdContainer.setVisibility(View.VISIBLE);

        mAdContent = View.inflate(activity, R.layout.custom_native_ad_type_2, mAdContainer);
        mAdContent.findViewById(R.id.btn_close).setOnClickListener(v -> hide());
        TextView descView = mAdContent.findViewById(R.id.desc);
        descView.setText(mmFeedAd.getDescription());
        TextView titleView = mAdContent.findViewById(R.id.title);
        titleView.setText(mmFeedAd.getTitle());

        ImageView imgView = mAdContent.findViewById(R.id.image);
        ImageView iconView = mAdContent.findViewById(R.id.icon);

        switch (mmFeedAd.getPatternType()) {
            case 1:
            case 2:
            case 3:
            case 4://图片广告
                if (mmFeedAd.getImageList().size() > 0) {
                    String imgUrl = mmFeedAd.getImageList().get(0).getUrl();
                    Glide.with(activity).load(imgUrl).into(imgView);
                }
                // Unlike the other layouts, this one also loads the ad's icon when it has one.
                if (mmFeedAd.getIcon() != null) {
                    String iconUrl = mmFeedAd.getIcon().getUrl();
                    Glide.with(activity).load(iconUrl).into(iconView);
                }
                break;
            case 5: //视频广告
                FrameLayout videoContainer = mAdContent.findViewById(R.id.video_container);
                videoContainer.addView(mmFeedAd.getVideoView(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
        }

        mCTAView = descView;
        View adview = mAdContent.findViewById(R.id.ad_view);
        List<View> focusableViews = new ArrayList<>();
        // The focusable view here is the toucharea child of ad_view, not ad_view itself.
        focusableViews.add(adview.findViewById(R.id.toucharea));
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mCTAView);

        // Hidden until onAdShown, so it never appears at its unscaled size or position.
        adview.setVisibility(View.INVISIBLE);
        // Unlike the zero-size params of the other layouts, these fill the parent at bottom
        // centre.
        FrameLayout.LayoutParams closelp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        closelp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        mmFeedAd.registerView(activity, (ViewGroup) adview, adview,
                focusableViews, clickableViews, closelp, new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {
                        // 按最大宽高等比缩放
                        int w = adview.getWidth();
                        // Scale worked example: limits of 300 by 200 on a 600 by 300 view give 0.5
                        // and about 0.67, and the smaller value, 0.5, is used. A limit of 0 or
                        // less is skipped; with both skipped, s stays 1. A view smaller than a
                        // limit is scaled up, for example by 1.5 for width 600 against a limit of
                        // 900.
                        int h = adview.getHeight();
                        float s = 1.0f;
                        if (maxWidth > 0) {
                            s = maxWidth * 1.0f / w;
                        }
                        if (maxHeight > 0) {
                            s = Math.min(s, maxHeight * 1.0f / h);
                        }
                        adview.setScaleX(s);
                        adview.setScaleY(s);
                        adview.setVisibility(View.VISIBLE);
                        // x shifts the view right. y is negated, so a positive y raises the ad
                        // from its bottom-centred place. Because mAdContent is the container, the
                        // whole container moves.
                        mAdContent.setTranslationX(x);
                        mAdContent.setTranslationY(-y);
                        CustomNativeAd.this.onShown();
                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        CustomNativeAd.this.onClicked();
                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                        CustomNativeAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
                    }
                }, null);
    }

    /**
     * Like type 2, but without the icon, with ad_view itself as the focusable view and with
     * zero-size params. The offset is applied right away and again after scaling in onAdShown.
     */
    private void showType3(Activity activity, int x, int y, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAdContainer.setLayoutParams(lp);
        mAdContainer.setVisibility(View.VISIBLE);

        mAdContent = View.inflate(activity, R.layout.custom_native_ad_type_3, mAdContainer);
        mAdContent.findViewById(R.id.btn_close).setOnClickListener(v -> hide());
        TextView descView = mAdContent.findViewById(R.id.desc);
        descView.setText(mmFeedAd.getDescription());
        TextView titleView = mAdContent.findViewById(R.id.title);
        titleView.setText(mmFeedAd.getTitle());

        ImageView imgView = mAdContent.findViewById(R.id.image);

        switch (mmFeedAd.getPatternType()) {
            case 1:
            case 2:
            case 3:
            case 4://图片广告
                if (mmFeedAd.getImageList().size() > 0) {
                    String imgUrl = mmFeedAd.getImageList().get(0).getUrl();
                    Glide.with(activity).load(imgUrl).into(imgView);
                }
                break;
            case 5: //视频广告
                FrameLayout videoContainer = mAdContent.findViewById(R.id.video_container);
                videoContainer.addView(mmFeedAd.getVideoView(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
        }

        mAdContent.setTranslationX(x);
        mAdContent.setTranslationY(-y);

        View adview = mAdContent.findViewById(R.id.ad_view);

        mCTAView = descView;
        List<View> focusableViews = new ArrayList<>();
        focusableViews.add(adview);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mCTAView);
        FrameLayout.LayoutParams clickLayoutParams = new FrameLayout.LayoutParams(0, 0);
        adview.setVisibility(View.INVISIBLE);
        mmFeedAd.registerView(activity, (ViewGroup) adview, adview,
                focusableViews, clickableViews, clickLayoutParams, new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {
                        // 按最大宽高等比缩放
                        int w = adview.getWidth();
                        // Same fit rule as type 2: the smaller ratio among the positive limits.
                        // For example, 480 by 270 limits on a 640 by 360 view give 0.75.
                        int h = adview.getHeight();
                        float s = 1.0f;
                        if (maxWidth > 0) {
                            s = maxWidth * 1.0f / w;
                        }
                        if (maxHeight > 0) {
                            s = Math.min(s, maxHeight * 1.0f / h);
                        }
                        adview.setScaleX(s);
                        adview.setScaleY(s);
                        mAdContent.setTranslationX(x);
                        mAdContent.setTranslationY(-y);
                        adview.setVisibility(View.VISIBLE);
                        CustomNativeAd.this.onShown();
                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        CustomNativeAd.this.onClicked();
                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                        CustomNativeAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
                    }
                }, null);
    }

    /**
     * Full-size layout moved by x and y but never scaled, so maxWidth and maxHeight are not used.
     * The whole content, not only ad_view, is registered as the focusable view.
     */
    private void showType4(Activity activity, int x, int y, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mAdContainer.setLayoutParams(lp);
        mAdContainer.setVisibility(View.VISIBLE);

        mAdContent = View.inflate(activity, R.layout.custom_native_ad_type_4, mAdContainer);
        mAdContent.findViewById(R.id.btn_close).setOnClickListener(v -> hide());
        TextView descView = mAdContent.findViewById(R.id.desc);
        descView.setText(mmFeedAd.getDescription());
        TextView titleView = mAdContent.findViewById(R.id.title);
        titleView.setText(mmFeedAd.getTitle());

        ImageView imgView = mAdContent.findViewById(R.id.image);

        switch (mmFeedAd.getPatternType()) {
            case 1:
            case 2:
            case 3:
            case 4://图片广告
                if (mmFeedAd.getImageList().size() > 0) {
                    String imgUrl = mmFeedAd.getImageList().get(0).getUrl();
                    Glide.with(activity).load(imgUrl).into(imgView);
                }
                break;
            case 5: //视频广告
                FrameLayout videoContainer = mAdContent.findViewById(R.id.video_container);
                videoContainer.addView(mmFeedAd.getVideoView(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
        }

        mAdContent.setTranslationX(x);
        mAdContent.setTranslationY(-y);

        mCTAView = descView;
        List<View> focusableViews = new ArrayList<>();
        focusableViews.add(mAdContent);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mCTAView);
        FrameLayout.LayoutParams clickLayoutParams = new FrameLayout.LayoutParams(0, 0);
        // In this layout the whole ad is hidden until the SDK reports it shown; the container stays
        // visible, so hide and the show guard see the ad as on screen.
        View adview = mAdContent.findViewById(R.id.ad_view);
        adview.setVisibility(View.INVISIBLE);
        mmFeedAd.registerView(activity, (ViewGroup) adview, adview,
                focusableViews, clickableViews, clickLayoutParams, new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {
                        // Revealed once the SDK reports the impression, with no scaling or extra
                        // offset.
                        adview.setVisibility(View.VISIBLE);
                        CustomNativeAd.this.onShown();
                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        CustomNativeAd.this.onClicked();
                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                        CustomNativeAd.this.onError(mmAdError.errorCode, mmAdError.errorMessage);
                    }
                }, null);
    }

    @Override
    public void hide() {
        // inUsing is cleared even when nothing is on screen. The teardown runs only for a VISIBLE
        // container and is posted to the UI thread, so hide may be called from any thread.
        inUsing = false;
        if (mAdContainer.getVisibility() == View.VISIBLE) {
            mActivity.runOnUiThread(() -> {
                if (mAdContent != null) {
                    // The reference is dropped because it points at the container being emptied;
                    // the next show inflates a fresh layout.
                    mAdContent = null;
                }
                mAdContainer.setVisibility(View.GONE);
                // Removing the children lets the next show inflate into an empty container, and
                // also detaches any video view added for pattern type 5.
                mAdContainer.removeAllViews();
                if (mmFeedAd != null) {
                    // Called only while an ad is held, because onClosed destroys it and starts the
                    // next load.
                    onClosed();
                }
            });
        }
    }
}
