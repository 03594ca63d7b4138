package com.velvabex.sdkmanager.adtracking;

import android.app.Application;

/**
 * Implemented by an optional attribution module, which AdTracking loads by class name.
 */
public interface AdTrackingAdapter {
    String readChannel(Application application);

    void reportInit();

    /**
     * Each report carries its own success flag, so failed registrations and purchases are reported
     * as well.
     */
    void reportRegister(String method, boolean success);

    void reportPurchase(String id, boolean success);

    void reportKeyAction(String key);
}
