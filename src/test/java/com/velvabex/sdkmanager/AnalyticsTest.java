/*
 * Checks the SDK's event paths. Calls on EventManager and SDKManager fan out to every added
 * adapter in the order the adapters were added. Velvabex events wait in a queue until an open ID
 * exists, then go out in one upload. Events sent after a launch with the Google service module
 * marked present are neither uploaded nor queued. Open IDs are random UUIDs kept in MMKV and
 * reused, except that the WeChat type takes a new one.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.velvabex.sdkmanager.common.OpenIdHelper;
import com.velvabex.sdkmanager.event.BaseEventAdapter;
import com.velvabex.sdkmanager.event.EventManager;
import com.velvabex.servers.StandInServers;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AnalyticsTest extends GameTest {
    /**
     * Each call appends one line, prefixed with the adapter's name, to the shared list, so one
     * list shows the order across both adapters. Only the "level" int and the "channel" string are
     * recorded from the bundles.
     */
    private static BaseEventAdapter recorder(String name, List<String> calls) {
        return new BaseEventAdapter() {
            @Override
            public void sendEvent(String event, Bundle params) {
                calls.add(name + " event " + event + " " + params.getInt("level"));
            }

            @Override
            public void setUserId(String userId) {
                calls.add(name + " user " + userId);
            }

            @Override
            public void setDefaultEventParameters(Bundle parameters) {
                calls.add(name + " defaults " + parameters.getString("channel"));
            }

            @Override
            public void setUserproperty(String key, String value) {
                calls.add(name + " property " + key + "=" + value);
            }
        };
    }

    @Test
    public void adaptersGetEachCallInTheOrderAdded() {
        launchOutsideMainland();
        List<String> calls = new ArrayList<>();
        // Both recorders write to the same list, so its order shows whether every call reaches
        // "first" before "second".
        EventManager.addEventAdapter(recorder("first", calls));
        EventManager.addEventAdapter(recorder("second", calls));
        Bundle level = new Bundle();
        level.putInt("level", 3);
        Bundle defaults = new Bundle();
        defaults.putString("channel", "test");

        EventManager.sendEvent("level_up", level);
        // The user ID is set through SDKManager, not EventManager, and still reaches both
        // adapters; the last assert checks that SDKManager also keeps it.
        SDKManager.setUserId("player-1");
        EventManager.setDefaultEventParameters(defaults);
        EventManager.setUserproperty("vip", "yes");
        // Each of the four calls appears twice in a row, once for "first" and then once for
        // "second", before the next call's lines.
        assertEquals(List.of("first event level_up 3", "second event level_up 3", "first user player-1",
                "second user player-1", "first defaults test", "second defaults test", "first property vip=yes",
                "second property vip=yes"), calls);
        assertEquals("player-1", SDKManager.getUserId());
    }

    /**
     * freshProcess clears GSSDK.present in setUp, so the flag is set again here before the game
     * starts.
     */
    private void launchOutsideMainland() {
        com.velvabex.googleservice.GSSDK.present = true;
        launch();
    }

    @Test
    public void eventsWaitForAnOpenIdAndGoWithTheNextUpload() throws Exception {
        StandInServers.start();
        launch();
        // This launch leaves GSSDK.present false. No open ID exists yet, so these two events are
        // only queued, and the output shows no pushEvents request even after the looper is idle.
        EventManager.sentVelvabexEvent("Waiting", 1, "first");
        EventManager.sentVelvabexEvent("Waiting", 2, "second");
        idle();
        assertFalse(printed().contains("collect/pushEvents"));

        String[] openId = {null};
        // The one-element array lets the callback hand back the ID, because a lambda cannot assign
        // a local. Once the ID exists, the next event triggers the upload.
        OpenIdHelper.getOpenId(SDKManager.getGameActivity(), (id, msg) -> openId[0] = id);
        EventManager.sentVelvabexEvent("Now", 3, "third");
        // The upload and its answer come on another thread, so the output is polled.
        waitFor(() -> printed().contains("D/EventManager: Send events"));
        // The output is cut at the upload log so the asserts below see only that upload and its
        // result.
        String upload = printed().substring(printed().indexOf("D/EventManager: Send events"));
        assertTrue(upload.contains("\"appid\":\"example-game\",\"uuid\":\"" + openId[0] + "\",\"channel\":\"\""));
        // The event that triggered the upload comes first, followed by the queued events in the
        // order they were sent.
        assertTrue(upload.contains("[{\"eventId\":\"Now\",\"extraNum\":3,\"detail\":\"third\"},"
                + "{\"eventId\":\"Waiting\",\"extraNum\":1,\"detail\":\"first\"},"
                + "{\"eventId\":\"Waiting\",\"extraNum\":2,\"detail\":\"second\"}]"));
        assertTrue(upload.contains("result {\"code\":0,\"data\":3}"));
    }

    @Test
    public void outsideMainlandNothingIsUploadedOrKept() throws Exception {
        launchOutsideMainland();
        EventManager.sentVelvabexEvent("Ignored", 1, "");
        // freshProcess empties this list in place instead of setting it to null, so "nothing kept"
        // means an empty list.
        assertEquals(List.of(), getStatic(EventManager.class, "accumulateEvents"));
    }

    @Test
    public void openIdIsStoredOnceAndReusedButWeChatAlwaysTakesAFreshOne() {
        launch();
        List<String> ids = new ArrayList<>();
        OpenIdHelper.getOpenId(SDKManager.getGameActivity(), (id, msg) -> ids.add(id));
        OpenIdHelper.getOpenId(SDKManager.getGameActivity(), (id, msg) -> ids.add(id));
        // Parsing and printing the ID again gives the same string, so the ID is a UUID in
        // canonical form; this happens under the INVALID type that freshProcess sets.
        assertEquals(ids.get(0), UUID.fromString(ids.get(0)).toString());
        assertEquals(ids.get(0), ids.get(1));
        assertEquals(ids.get(0), SDKManager.getMMKV().getString(Constants.OPEN_ID, ""));

        // With the WeChat type, a new ID replaces the stored one instead of reusing it.
        OpenIdHelper.setType(OpenIdHelper.OpenIdType.WeChat);
        OpenIdHelper.getOpenId(SDKManager.getGameActivity(), (id, msg) -> ids.add(id));
        assertNotEquals(ids.get(0), ids.get(2));
        assertEquals(ids.get(2), SDKManager.getMMKV().getString(Constants.OPEN_ID, ""));
    }

    @Test
    public void oaidWithoutItsModuleFallsBackToAStoredUuid() {
        launch();
        // Logging is on so that the failed class lookup shows up in the printed output.
        KLog.enableLog(true);
        OpenIdHelper.setType(OpenIdHelper.OpenIdType.OAID);
        List<String> ids = new ArrayList<>();
        OpenIdHelper.getOpenId(SDKManager.getGameActivity(), (id, msg) -> ids.add(id));
        // The callback still runs exactly once, with a stored UUID, although the OAID lookup
        // fails.
        assertEquals(1, ids.size());
        assertEquals(ids.get(0), UUID.fromString(ids.get(0)).toString());
        assertEquals(ids.get(0), SDKManager.getMMKV().getString(Constants.OPEN_ID, ""));
        assertTrue(printed().contains("ClassNotFoundException: com.velvabex.oaidhelper.OAIDHelper"));
    }
}
