/*
 * Provides a splash format that shows nothing: init records the id, and show reports closed to the
 * listener immediately.
 */
package com.velvabex.ad.xiaomiadadapter;

import android.app.Activity;

import com.velvabex.sdkmanager.ad.base.BaseSplashAd;

public class SplashAd extends BaseSplashAd {

    @Override
    public void init(String adId) {
        mAdId = adId;
    }

    protected void initWithActivity(Activity activity, String adId) {

    }

    @Override
    public void show(Activity activity, AdListener listener) {
        listener.onClosed();
    }
}
