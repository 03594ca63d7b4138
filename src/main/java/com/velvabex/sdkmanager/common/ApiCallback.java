/*
 * Carries one result: a success flag, an error code and a message.
 */
package com.velvabex.sdkmanager.common;

public interface ApiCallback {
    void onResult(boolean isSuccess, int errorCode, String errorMessage);
}
