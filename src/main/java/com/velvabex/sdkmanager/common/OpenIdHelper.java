/*
 * Gets an open id and caches it in the MMKV store. A stored id is returned at once unless the type
 * check below forces a refresh. Otherwise the caller's callback is wrapped in one that replaces a
 * null or empty id with a random UUID and stores the result. That wrapper is then fed either by
 * the optional OAID helper or with a fresh UUID. setType must be called before getOpenId for the
 * OAID path to be used, because TYPE starts as INVALID.
 */
package com.velvabex.sdkmanager.common;

import android.content.Context;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class OpenIdHelper {
    private static final String TAG = "OpenIdHelper";

    /**
     * Static and shared by all calls; only setType changes it.
     */
    private static OpenIdType TYPE = OpenIdType.INVALID;

    public enum OpenIdType {
        INVALID,
        OAID,
        WeChat,
        GAID
    }

    public interface Callback {
        void onResult(String openId, String msg);
    }

    public static void setType(OpenIdType type) {
        TYPE = type;
    }

    public static void getOpenId(Context context, Callback callback) {
        MMKV mkv = SDKManager.getMMKV();
        // For that one type the cached id is ignored, and a new id is fetched and overwrites it.
        if (mkv.contains(Constants.OPEN_ID) && TYPE != OpenIdType.WeChat) {
            callback.onResult(mkv.getString(Constants.OPEN_ID, ""), "");
            return;
        }

        Callback storingCallback;
        // The switch has only a default branch, so every type gets the same storing wrapper.
        switch (TYPE) {
            default:
                storingCallback = (openId, msg) -> {
                    if (openId == null || openId.equals("")) {
                        // 生成随机uuid作为openId
                        openId = UUID.randomUUID().toString();
                    }

                    mkv.putString(Constants.OPEN_ID, openId);
                    callback.onResult(openId, msg);
                };
                break;
        }

        // Only OAID asks the helper; every other type stores a random UUID straight away.
        switch (TYPE) {
            case OAID:
                getOpenIdWithOAID(context, storingCallback);
                break;
            default:
                storingCallback.onResult(UUID.randomUUID().toString(), "");
                break;
        }
    }

    /**
     * If the OAID helper class is missing or fails, the callback gets no id, so a random UUID is
     * used.
     */
    private static void getOpenIdWithOAID(Context context, Callback callback) {
        try {
            Class oaid = Class.forName("com.velvabex.oaidhelper.OAIDHelper");
            // The lookup needs a public static getOAID(Context, OpenIdHelper.Callback). The
            // wrapper is passed through unchanged, so the helper's result also gets the UUID
            // fallback and is stored.
            Method method = oaid.getMethod("getOAID", Context.class, Callback.class);
            method.invoke(null, context, callback);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            KLog.i(TAG, e.toString());
            callback.onResult(null, e.toString());
        }
    }
}
