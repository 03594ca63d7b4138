/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation.template;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {
    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onError(MMAdError error);

        void onAdLoaded();

        void onAdRenderFailed();
    }

    private final ViewGroup container;
    private TextView view;

    MMTemplateAd(ViewGroup container) {
        this.container = container;
    }

    /**
     * Renders a plain placeholder ad into the container the load config gave.
     */
    public void showAd(TemplateAdInteractionListener listener) {
        // Shows a fixed text view; the SDK renders the loaded ad.
        view = new TextView(container.getContext());
        view.setText("Native template ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x8E, 0x24, 0xAA));
        view.setPadding(24, 48, 24, 48);
        container.addView(view);
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
