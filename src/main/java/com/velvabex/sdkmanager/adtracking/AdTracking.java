/*
 * Static entry point for attribution and conversion reporting. initSDK loads an optional adapter
 * class by reflection and saves its channel in the MMKV store. It then tries two more optional
 * helper classes, each in its own try block so that a missing one does not stop the rest, and
 * finally calls the callback. The report methods forward to the adapter and do nothing if it was
 * not loaded, so initSDK has to run first. reportToServer separately sends a GET built from the
 * stored open id and user id and turns the reply into an int for the listener.
 */
package com.velvabex.sdkmanager.adtracking;

import android.app.Application;
import android.content.Context;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTracking {
    public interface InitCallback {
        void onSuccess();
    }
    public interface ReportListener {
        void onSuccess(int eventValue);
    }

    private final static String TAG = "AdTracking";

    /**
     * Stays null when the adapter class is absent or cannot be created; every forwarding method
     * checks for that.
     */
    private static AdTrackingAdapter adapter = null;


    public static void initSDK(final Application application, InitCallback callback) {
        try {
            Class cl = Class.forName("com.velvabex.sdk.bytedanceadtracking.ByteDanceAdTracking");
            adapter = (AdTrackingAdapter) cl.newInstance();

            String channel = adapter.readChannel(application);
            KLog.d(TAG, "ReadChannel:%s", channel);
            // Saved and synced so that code such as EventManager's batch upload can read the
            // channel from the store without needing the adapter.
            SDKManager.getMMKV().putString(Constants.CHANNEL_VALUE, adapter.readChannel(application));
            KLog.d(TAG, "Save Channel %s to local", SDKManager.getMMKV().getString(Constants.CHANNEL_VALUE, ""));
            SDKManager.getMMKV().sync();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            KLog.i(TAG, e.toString());
        }

        // 初始化adjust
        try {
            Class cl = Class.forName("com.velvabex.sdk.adjusthelper.AdjustHelper");
            Method method = cl.getMethod("init");
            // A static no-argument init, so the receiver passed to invoke is null.
            method.invoke(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            KLog.i(TAG, e.toString());
        }

        // 初始化tenjin
        try {
            Class cl = Class.forName("com.velvabex.sdk.Tenjin.Tenjin");
            Method method = cl.getMethod("init", Context.class);
            // Same pattern as above, with the Application passed as the Context argument.
            method.invoke(null, application);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            KLog.i(TAG, e.toString());
        }

        callback.onSuccess();
    }

    /**
     * Returns "" rather than null when initSDK found no adapter.
     */
    public static String readChannel(final Application application) {
        if (adapter != null) {
            return adapter.readChannel(application);
        } else {
            return "";
        }
    }

    public static void reportToServer(int event_type, String action_key, final ReportListener listener) {
        StringBuilder url = new StringBuilder();

        url.append(String.format(
                "https://game.adhost.example/default/put/reportAndroid?oaid=%s&uid=%s&event_type=%d",
                SDKManager.getMMKV().getString(Constants.OPEN_ID, ""),
                SDKManager.getMMKV().getString(Constants.USER_ID, ""),
                event_type));

        // For example, event_type 3 with action_key "level5" adds "&key_action=level5" to the
        // query, while a null or empty key leaves the parameter out.
        if (action_key != null && !action_key.equals("")) {
            url.append("&key_action=");
            url.append(action_key);
        }

        KLog.d(TAG, "上报链接:" + url.toString());
        HttpUtils.httpGetWithAppid(url.toString(), new HttpUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                KLog.d(TAG, "上报结果：" + jsonObject.toString());
                try {
                    // The listener gets the "data" int when code is 0 and -1 for any other code.
                    // It gets no call at all if "code" or "data" cannot be read.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        listener.onSuccess(jsonObject.getInt("data"));
                    } else {
                        listener.onSuccess(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                try {
                    // A failed request is reported as -2, so callers can tell it apart from a
                    // server-side refusal (-1).
                    listener.onSuccess(-2);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Passes an empty key, so no key_action parameter is added.
     */
    public static void reportToServer(int event_type, final ReportListener listener) {
        reportToServer(event_type, "", listener);
    }

    public static void reportInit() {
        if (adapter != null) {
            adapter.reportInit();
        }
    }

    public static void reportRegister(String method, boolean success) {
        if (adapter != null) {
            adapter.reportRegister(method, success);
        }
    }

    public static void reportPurchase(String id, boolean success) {
        if (adapter != null) {
            adapter.reportPurchase(id, success);
        }
    }

    public static void reportKeyAction(String key) {
        if (adapter != null) {
            adapter.reportKeyAction(key);
        }
    }
}
