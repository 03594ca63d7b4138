/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;
    public int adCount = 1;
    private ViewGroup container;

    public void setRewardVideoActivity(Activity activity) {
    }

    public void setInsertActivity(Activity activity) {
    }

    public void setBannerActivity(Activity activity) {
    }

    public void setFeedActivity(Activity activity) {
    }

    public void setBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void setTemplateContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * The view that banner and template ads show in.
     */
    public ViewGroup getContainer() {
        return container;
    }
}
