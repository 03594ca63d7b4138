/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int errCode);
}
