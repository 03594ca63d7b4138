package com.velvabex.sdk.transsioniap;

import android.app.Activity;

import com.velvabex.sdkmanager.iap.IAPAdapter;

/**
 * An optional payment module as a test supplies it, found by IAPManager by name. Other tests leave
 * it off, and IAPManager then fails to build it, as if it were absent.
 */
public class TranssionIAP implements IAPAdapter {
    public static boolean present = false;
    /**
     * The field is public so tests can read the listener that IAPManager passed on.
     */
    public IAPListener listener;

    public TranssionIAP() {
        // Throwing from the constructor makes IAPManager's construction by name fail, just as if
        // the class were absent.
        if (!present) {
            throw new IllegalStateException("not part of this test");
        }
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void setIAPListener(IAPListener listener) {
        this.listener = listener;
    }
}
