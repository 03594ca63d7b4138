package com.velvabex.sdkmanager.gs;

import android.app.Activity;

/**
 * Handed in by the game or an optional module; see GameServiceManager.
 */
public interface GameServiceAdapter {
    /**
     * Completion comes through the callback rather than a return value, so init may finish after
     * it returns.
     */
    void init(Activity activity, GameServiceManager.InitCallback callback);
}
