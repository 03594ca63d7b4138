/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    /**
     * Reports success on the main thread, as the SDK does once its configuration is fetched.
     */
    public static void init(Application application, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        // This ignores appId, appName and config and never calls onFailed, while the real SDK can
        // fail to initialise.
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }
}
