/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.Collections;
import java.util.List;

/**
 * An image ad (pattern type 2) whose image and icon are a placeholder PNG shipped beside this
 * class, reached through a file URL.
 */
public class MMFeedAd {
    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    private final String adId;
    private final MMAdImage image = new MMAdImage(String.valueOf(MMFeedAd.class.getResource("ad_image.png")));
    private FeedAdInteractionListener listener;

    MMFeedAd(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return "Feed ad";
    }

    public String getDescription() {
        return "Placeholder ad for position " + adId;
    }

    public int getPatternType() {
        return 2;
    }

    public List<MMAdImage> getImageList() {
        return Collections.singletonList(image);
    }

    public MMAdImage getIcon() {
        return image;
    }

    public View getVideoView(Context context) {
        return new View(context);
    }

    /**
     * Clicks on the clickable views count as ad clicks; the ad counts as shown once its view has
     * been laid out on screen.
     */
    public void registerView(Context context, ViewGroup adContainer, View adView, List<View> focusableViews,
                             List<View> clickableViews, FrameLayout.LayoutParams closeLayoutParams,
                             FeedAdInteractionListener listener, View ctaView) {
        this.listener = listener;
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onAdClicked(this);
                }
            });
        }
        if (adView.isLaidOut()) {
            listener.onAdShown(this);
        } else {
            adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    if (MMFeedAd.this.listener != null) {
                        MMFeedAd.this.listener.onAdShown(MMFeedAd.this);
                    }
                }
            });
        }
    }

    /**
     * Releases the ad: no callbacks reach the app after this.
     */
    public void destroy() {
        listener = null;
    }
}
