/*
 * Holds one ad adapter, found by reflection, and forwards show and hide calls to it through static
 * methods. Callers should call setConfig, and setAge and setPrivacyPolicyConsent if needed, before
 * init(Activity), which loads the adapter and passes it those stored values. All state is static
 * and shared by the whole process, so the last setter call wins. When no adapter is loaded, most
 * calls do nothing, while the splash, reward-video and offer-wall paths answer with a closed,
 * failed or false result. Impression data reaches registered listeners through onAdImpression.
 */
package com.velvabex.sdkmanager.ad;

import android.app.Activity;
import android.app.AlarmManager;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseAdAdapter;
import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseOfferWallAd;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseSplashAd;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Assigned only by init, and stays null if no adapter class loads; the null checks below guard
     * that case.
     */
    private static BaseAdAdapter AD_ADAPTER;
    private static AdModels.AdConfig mConfig;
    /**
     * Zero or negative means no target is set.
     */
    private static double TargetFirstDayRevenue = 0d;
    private static boolean PrivacyPolicyConsent = false;
    /**
     * -1 means no age was ever set; init forwards age and consent only when this is 0 or more.
     */
    private static int USER_AGE = -1;

    public interface ImpressionListener {
        void onAdImpression(Object impression);
    }

    /**
     * A HashSet, so adding the same listener twice registers it once, and dispatch order is not
     * registration order.
     */
    private static final Set<ImpressionListener> impressionListeners = new HashSet<>();

    public static BaseAdAdapter getAdAdapter() {
        return AD_ADAPTER;
    }

    public static void setConfig(AdModels.AdConfig config) {
        mConfig = config;
    }

    public static void init(Activity activity) {
        // The adapter is stored before the config check, so if an adapter is found but no config
        // is set, AD_ADAPTER is non-null while its init never runs, and later show calls still
        // reach it.
        AD_ADAPTER = checkAdPlatform();
        if (AD_ADAPTER == null || mConfig == null) {
            KLog.w(TAG, "未集成广告SDK或配置为空。");
            return;
        }
        // Consent is forwarded only together with a valid age, so setAge and
        // setPrivacyPolicyConsent must both come before init; calling them later only changes the
        // stored fields.
        if (AdManager.USER_AGE >= 0) {
            AD_ADAPTER.setPrivacyPolicyConsent(PrivacyPolicyConsent);
            AD_ADAPTER.setAge(USER_AGE);
        }
        AD_ADAPTER.init(activity, mConfig);
    }

    public static void setTargetFirstDayRevenue(double revenue) {
        TargetFirstDayRevenue = revenue;
    }

    // Only within the first day after first launch; otherwise a value that is never reached.
    public static double getTargetFirstDayRevenue() {
        // A missing first-launch time reads as 0, which makes the difference the full epoch time,
        // so the fallback is returned. Example: first launch 10 hours ago with a target of 5.0
        // returns 5.0, since 36,000,000 ms is under the 86,400,000 ms day. At 25 hours, or with a
        // target of 0, it returns 99,999,999.0.
        if (System.currentTimeMillis() - SDKManager.getMMKV().getLong(Constants.FirstLaunch, 0L) <
                AlarmManager.INTERVAL_DAY && TargetFirstDayRevenue > 0) {
            return TargetFirstDayRevenue;
        } else {
            return 99_999_999.0;
        }
    }

    public static void setPrivacyPolicyConsent(boolean consent) {
        PrivacyPolicyConsent = consent;
    }

    public static void setAge(int age) {
        USER_AGE = age;
    }

    // Picks the first adapter class that can be instantiated from the classpath.
    private static BaseAdAdapter checkAdPlatform() {
        // HashSet iteration does not follow these add calls, so when several adapters are on the
        // classpath, hash order picks the winner, not this listing.
        Set<String> adPlats = new HashSet<>();
        adPlats.add("com.velvabex.openmediationad.OpenMediationAdAdapter");
        adPlats.add("com.velvabex.gromoreadapter.GroMoreAdapter");
        adPlats.add("com.velvabex.ironsourceadapter.IronSourceAdapter");
        adPlats.add("com.velvabex.tencentadwithdataplugin.TencentAdWithDataPlugin");
        adPlats.add("com.velvabex.ad.oppoadadapter.OppoAdAdapter");
        adPlats.add("com.velvabex.ad.xiaomiadadapter.XiaomiAdAdapter");
        adPlats.add("com.velvabex.ad.m233adadapter.M233AdAdapter");
        adPlats.add("com.velvabex.ad.huaweiadadapter.HuaweiAdAdapter");
        adPlats.add("com.velvabex.ad.momoyuadadapter.MomoyuAdAdapter");
        adPlats.add("com.velvabex.sdk.transsionadapter.TranssionAdapter");
        adPlats.add("com.velvabex.ad.maxadadapter.MaxAdAdapter");
        BaseAdAdapter adapter = null;
        for (String platform : adPlats) {
            try {
                Class<?> clasz = Class.forName(platform);
                // The adapter needs a public no-argument constructor. Otherwise
                // NoSuchMethodException or IllegalAccessException skips it and the loop tries the
                // next name.
                // A class that loads but is not a BaseAdAdapter throws ClassCastException, which
                // the catch below does not handle.
                adapter = (BaseAdAdapter) clasz.getConstructor().newInstance();
                break;
            } catch (ClassNotFoundException | InstantiationException | InvocationTargetException |
                     NoSuchMethodException | IllegalAccessException e) {
                // A missing class is the expected result for every adapter that is not bundled, so
                // it is only logged. If no name succeeds, null is returned.
                KLog.i(TAG, e.toString());
            }
        }

        return adapter;
    }

    public static void showSplashAd(Activity activity, BaseSplashAd.AdListener listener) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showSplashAd(activity, listener);
        } else {
            if (listener != null) {
                // With no adapter, the splash flow is closed at once so the caller can continue; a
                // null listener is skipped.
                listener.onClosed();
            }
        }
    }

    /**
     * With no adapter, the listener gets onResult(false, false, 0) at once, with no null check, so
     * a listener is required here.
     */
    public static void showRewardVideoAd(BaseRewardVideoAd.AdListener listener) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showRewardVideoAd(listener);
        } else listener.onResult(false, false, 0);
    }

    public static boolean isRewardVideoAdReady() {
        // Returns true without consulting the adapter, even when none is loaded.
        return true;
    }

    public static void showInterstitialAd() {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showInterstitialAd();
        }
    }

    /**
     * Goes through the adapter's no-argument overload, which in BaseAdAdapter calls the listener
     * version with null.
     */
    public static void showFullscreenVideoAd() {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showFullscreenVideoAd();
        }
    }

    public static void showFullscreenVideoAd(BaseFullscreenVideoAd.AdListener listener) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showFullscreenVideoAd(listener);
        }
    }

    public static void showBannerAd(Activity activity, int gravity, int posX, int posY, int bannerSize) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showBannerAd(activity, gravity, posX, posY, bannerSize);
        }
    }

    public static void hideBannerAd() {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.hideBannerAd();
        }
    }

    public static void showNativeAd(Activity activity, int gravity, int posX, int posY, int nativeStyle) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showNativeAd(activity, gravity, posX, posY, nativeStyle);
        }
    }

    public static void showNativeAd(Activity activity, int gravity, int posX, int posY, int rows, int columns) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showNativeAd(activity, gravity, posX, posY, rows, columns);
        }
    }

    public static void hideNativeAd() {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.hideNativeAd();
        }
    }

    public static void showOfferWallAd(BaseOfferWallAd.Listener listener) {
        if (AD_ADAPTER != null) {
            AD_ADAPTER.showOfferWallAd(listener);
        }
    }

    public static boolean isOfferwallAvailable() {
        if (AD_ADAPTER != null) {
            return AD_ADAPTER.isOfferwallAvailable();
        } else return false;
    }

    public static void addAdImpressionListener(ImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeAdImpressionListener(ImpressionListener listener) {
        impressionListeners.remove(listener);
    }

    /**
     * Runs each listener on the caller's thread; a listener that adds or removes listeners during
     * this loop makes the HashSet iterator throw ConcurrentModificationException.
     */
    public static void onAdImpression(Object data) {
        for (ImpressionListener listener : impressionListeners) {
            listener.onAdImpression(data);
        }
    }
}
