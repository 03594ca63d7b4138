/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class MMBannerAd {
    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int errCode, String message);
    }

    private final ViewGroup container;

    MMBannerAd(ViewGroup container) {
        this.container = container;
    }

    /**
     * Renders a plain placeholder banner into the container the load config gave.
     */
    public void show(AdBannerActionListener listener) {
        TextView banner = new TextView(container.getContext());
        banner.setText("Banner ad");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x42, 0x85, 0xF4));
        banner.setPadding(24, 16, 24, 16);
        container.addView(banner);
        listener.onAdShow();
    }
}
