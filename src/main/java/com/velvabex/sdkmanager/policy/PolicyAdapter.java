package com.velvabex.sdkmanager.policy;

import android.app.Activity;

/**
 * A channel's own policy or real-name flow, loaded by name or set through PolicyVerifyId.setAdapter.
 */
public interface PolicyAdapter {
    interface Callback {
        void onResult(int result, String message);
    }

    /**
     * The result comes back through the callback, so the flow may still be on screen when this
     * returns.
     */
    void showOrRequest(Activity activity, Callback callback);
}
