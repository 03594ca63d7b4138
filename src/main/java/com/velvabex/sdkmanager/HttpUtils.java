/*
 * Wraps a single Volley request queue for JSON GET and POST calls and for a plain-text GET. init
 * must run first to build the queue from the Application. Every JSON request sends a Content-Type
 * of application/json plus any caller headers, and the WithAppid variants add an appid header read
 * from the SDKManager MMKV store. Each error reaches the listener as a JSONObject carrying the
 * Volley error message under errMsg.
 */
package com.velvabex.sdkmanager;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Null until init; httpPost then returns without sending or calling the listener.
     */
    protected static RequestQueue requestQueue;

    public static synchronized void init(Application application) {
        requestQueue = Volley.newRequestQueue(application);
    }

    public static synchronized RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private static String getAppId() {
        // Read again on each call, so a newly stored id applies to the next request.
        return SDKManager.getMMKV().getString(Constants.APPID, "");
    }

    public static void httpGetWithAppid(String url, HttpListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appid", getAppId());

        httpGet(url, headers, listener);
    }

    public static void httpPostWithAppid(String url, JSONObject json, HttpListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appid", getAppId());

        httpPost(url, json, headers, listener);
    }

    public static void httpPost(String url, JSONObject json, HttpListener listener) {
        httpPost(url, json, null, listener);
    }

    /**
     * When headers is null only the default headers and Content-Type are sent.
     */
    public static void httpPost(String url, JSONObject json, Map<String, String> headers, HttpListener listener) {
        if (requestQueue == null) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, response -> {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }, e -> {
            if (listener != null) {
                JSONObject object = new JSONObject();
                try {
                    // Android's JSONObject.put removes the key for a null value, so an error with
                    // no message yields an empty object.
                    object.put("errMsg", e.getMessage());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                listener.onFail(object);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Caller headers go in last, so a caller entry with the same key, even
                // Content-Type, replaces the default; e.g. {appid: A} gives Content-Type plus
                // appid A.
                Map<String, String> hs = new HashMap<>(super.getHeaders());
                hs.put("Content-Type", "application/json");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        hs.put(key, headers.get(key));
                    }
                }
                return hs;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    public static void httpGet(String url, HttpListener listener) {
        httpGet(url, null, listener);
    }

    /**
     * The body comes back as a raw string with no extra headers, while failures still arrive as
     * JSON.
     */
    public static void httpGet(String url, StringRequestListener listener) {
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (listener != null) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("errMsg", e.getMessage());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            listener.onFail(object);
                        }
                    }
                }
        );
        requestQueue.add(req);
    }

    public static void httpGet(String url, Map<String, String> headers, HttpListener listener) {
        // GET sends no body, and its response is parsed as a JSON object before onSuccess.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                object -> {
                    if (listener != null) {
                        listener.onSuccess(object);
                    }
                },
                e -> {
                    if (listener != null) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("errMsg", e.getMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        listener.onFail(object);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> hs = new HashMap<>(super.getHeaders());
                hs.put("Content-Type", "application/json");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        hs.put(key, headers.get(key));
                    }
                }
                return hs;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    public interface HttpListener {
        void onSuccess(JSONObject object);
        void onFail(JSONObject object);
    }

    public interface StringRequestListener {
        void onSuccess(String str);
        void onFail(JSONObject object);
    }
}
