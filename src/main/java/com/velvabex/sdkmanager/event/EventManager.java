/*
 * Sends analytics calls out to the registered adapters and, separately, uploads custom events in
 * batches to a collection endpoint. The adapter methods loop over the static ADAPTERS list in the
 * order adapters were added, so an adapter added later misses earlier calls. sentVelvabexEvents
 * posts only when SDKManager.isInChianMainland() is true. While no open id is stored it holds
 * events in accumulateEvents and sends them with the next batch that finds an id. Each batch reads
 * the appid, open id and channel from the MMKV store when it is sent.
 */
package com.velvabex.sdkmanager.event;

import android.os.Bundle;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManager {
    private static final String TAG = "EventManager";
    private static final LinkedList<BaseEventAdapter> ADAPTERS = new LinkedList<>();
    /**
     * Events waiting for an open id: filled while the stored id is empty and emptied once a batch
     * goes out.
     */
    private static final ArrayList<EventModel> accumulateEvents = new ArrayList<>();

    static public void addEventAdapter(BaseEventAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    static public void setUserId(String userId) {
        for (BaseEventAdapter adapter : ADAPTERS) {
            adapter.setUserId(userId);
        }
    }

    static public void setDefaultEventParameters(Bundle parameters) {
        for (BaseEventAdapter adapter : ADAPTERS) {
            adapter.setDefaultEventParameters(parameters);
        }
    }

    /**
     * Every adapter receives the same Bundle instance.
     */
    static public void sendEvent(String event, Bundle params) {
        KLog.d(TAG, "send event : " + event);
        for (BaseEventAdapter adapter : ADAPTERS) {
            adapter.sendEvent(event, params);
        }
    }

    static public void setUserproperty(String key, String value) {
        for (BaseEventAdapter adapter : ADAPTERS) {
            adapter.setUserproperty(key, value);
        }
    }

    public static class EventModel {
        public String eventId;
        public int extraNum;
        public String detail;
    }


    static public void sentVelvabexEvents(ArrayList<EventModel> list) {
        // Outside that region the events are dropped here, not buffered.
        if (!SDKManager.isInChianMainland()) {
            return;
        }

        // Without an open id the events are kept and sent with the next batch
        String open_id = SDKManager.getMMKV().getString(Constants.OPEN_ID, "");
        if (Objects.requireNonNull(open_id).length() == 0) {
            accumulateEvents.addAll(list);
            return;
        }

        final JSONObject params = new JSONObject();
        // Buffered events go after the new ones in the list, and the buffer is then emptied.
        if (accumulateEvents.size() > 0) {
            list.addAll(accumulateEvents);
            accumulateEvents.clear();
        }

        try {
            params.put("appid", SDKManager.getMMKV().getString(Constants.APPID, ""));
            params.put("uuid", SDKManager.getMMKV().getString(Constants.OPEN_ID, "DefaultOpenId"));
            params.put("channel", SDKManager.getMMKV().getString(Constants.CHANNEL_VALUE, ""));

            JSONArray jsonArray = new JSONArray();
            // An event whose put fails is still added, partly filled, so the array keeps one entry
            // per event. For example, one new event plus two buffered ones gives a three-element
            // "list".
            for (EventModel event : list) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("eventId", event.eventId);
                    jsonObject.put("extraNum", event.extraNum);
                    jsonObject.put("detail", event.detail);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            params.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both outcomes are only logged; a failed batch is not put back into accumulateEvents.
        HttpUtils.httpPostWithAppid(
                "https://log.adhost.example/collect/pushEvents",
                params,
                new HttpUtils.HttpListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        KLog.d(TAG, "Send events %s result %s", params.toString(), jsonObject.toString());
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        KLog.d(TAG, "Send events %s error %s", params.toString(), jsonObject.toString());
                    }
                });
    }

    static public void sentVelvabexEvent(String eventId, int extraNum, String detail) {
        // Wrapping the single event in a new list means any buffered events are appended to this
        // list, not to a list the caller holds.
        ArrayList<EventModel> list = new ArrayList<>();

        EventModel event = new EventModel();
        event.eventId = eventId;
        event.extraNum = extraNum;
        event.detail = detail;
        list.add(event);

        sentVelvabexEvents(list);
    }
}
