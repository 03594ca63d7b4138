package com.velvabex.sdkmanager.event;

import android.os.Bundle;

/**
 * An analytics service that the game adds with EventManager.addEventAdapter.
 */
public abstract class BaseEventAdapter {
    /**
     * params may carry event details. AdsTest's adapter reads only the event name.
     */
    public abstract void sendEvent(String event, Bundle params);

    public abstract void setUserId(String userId);

    public abstract void setDefaultEventParameters(Bundle parameters);

    public abstract void setUserproperty(String key, String value);
}
