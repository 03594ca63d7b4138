package com.velvabex.sdkmanager.iap;

import android.app.Activity;

/**
 * A payment module, found by IAPManager by class name or handed in by the game.
 */
public interface IAPAdapter {
    /**
     * The game's listener for payment results, handed on by IAPManager.
     */
    interface IAPListener {
    }

    void init(Activity activity);

    /**
     * IAPManager passes the game's listener on through here. TranssionIAP keeps it in a field.
     */
    void setIAPListener(IAPListener listener);
}
