package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.adtracking.AdTrackingAdapter;
import com.velvabex.servers.StandInServers;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdTrackingTest extends GameTest {
    /**
     * Server answers in arrival order; the reports answer later, so each test polls this list's
     * size with waitFor before asserting.
     */
    private final List<Integer> answers = new ArrayList<>();

    /** An attribution module, as one would be handed in, that records what reaches it. */
    static class Recorder implements AdTrackingAdapter {
        final List<String> calls = new ArrayList<>();

        @Override
        public String readChannel(Application application) {
            // An empty channel, the same value AdTracking.readChannel gives with no module at all,
            // as the first test checks.
            return "";
        }

        @Override
        public void reportInit() {
            calls.add("init");
        }

        @Override
        public void reportRegister(String method, boolean success) {
            calls.add("register " + method + " " + success);
        }

        @Override
        public void reportPurchase(String id, boolean success) {
            calls.add("purchase " + id + " " + success);
        }

        @Override
        public void reportKeyAction(String key) {
            calls.add("key " + key);
        }
    }

    @Before
    public void startServers() throws Exception {
        StandInServers.start();
        launch();
    }

    @Test
    public void initCallsBackWithoutATrackingModule() {
        boolean[] done = {false};
        // The completion callback has already run when initSDK returns here, since no tracking
        // module is loaded.
        AdTracking.initSDK(SDKManager.getGameActivity().getApplication(), () -> done[0] = true);
        assertTrue(done[0]);
        assertEquals("", AdTracking.readChannel(SDKManager.getGameActivity().getApplication()));
    }

    @Test
    public void reportsReachTheServerWhichCountsThem() throws Exception {
        // Both ids must be stored before reporting; the requests below carry the open id as oaid
        // and the user id as uid.
        SDKManager.getMMKV().putString(Constants.USER_ID, "player-7");
        SDKManager.getMMKV().putString(Constants.OPEN_ID, "open-7");
        AdTracking.reportToServer(2, "level_10", answers::add);
        waitFor(() -> answers.size() == 1);
        AdTracking.reportToServer(2, answers::add);
        waitFor(() -> answers.size() == 2);
        // The answers go from 1 to 2, one more for each report the server receives.
        assertEquals(List.of(1, 2), answers);
        assertTrue(printed().contains("GET game.adhost.example/default/put/reportAndroid?oaid=open-7&uid=player-7&event_type=2&key_action=level_10 "));
        assertTrue(printed().contains("GET game.adhost.example/default/put/reportAndroid?oaid=open-7&uid=player-7&event_type=2 "));
    }

    @Test
    public void refusedAndUnreachableReportsAnswerMinusOneAndMinusTwo() throws Exception {
        // No user id is stored in this test, so the server refuses and the answer is -1.
        AdTracking.reportToServer(1, answers::add);
        waitFor(() -> answers.size() == 1);
        StandInServers.stop();
        AdTracking.reportToServer(1, answers::add);
        waitFor(() -> answers.size() == 2);
        assertEquals("no user id, then no server", List.of(-1, -2), answers);
    }

    @Test
    public void reportsGoToTheAdapterOnlyWhenThereIsOne() throws Exception {
        // With no adapter set, these calls must reach nothing; the recorder added next sees only
        // the four calls made after it.
        AdTracking.reportInit();
        AdTracking.reportRegister("phone", true);
        Recorder tracking = new Recorder();
        // Puts the recorder into AdTracking's static adapter field, the slot a loaded module would
        // fill.
        resetStatics(AdTracking.class, "adapter", tracking);
        AdTracking.reportInit();
        AdTracking.reportRegister("phone", true);
        AdTracking.reportPurchase("gems", false);
        AdTracking.reportKeyAction("tutorial");
        assertEquals(List.of("init", "register phone true", "purchase gems false", "key tutorial"), tracking.calls);
    }
}
