package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvabex.servers.StandInServers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HttpUtilsTest extends GameTest {
    /**
     * A GET endpoint whose query already carries a uid and an event type.
     */
    private static final String REPORT = "https://game.adhost.example/default/put/reportAndroid?uid=u1&event_type=5";
    private final List<String> answers = new ArrayList<>();

    private final HttpUtils.HttpListener listener = new HttpUtils.HttpListener() {
        @Override
        public void onSuccess(JSONObject object) {
            answers.add("success " + object);
        }

        @Override
        public void onFail(JSONObject object) {
            answers.add("fail " + object);
        }
    };

    @Before
    public void startServers() throws Exception {
        StandInServers.start();
        launch();
    }

    /**
     * Waits until exactly one answer has arrived, then removes it so the list is empty for the
     * next request.
     */
    private String answer() throws InterruptedException {
        waitFor(() -> answers.size() == 1);
        return answers.remove(0);
    }

    @Test
    public void jsonRequestsCarryTheAppIdWhenAsked() throws Exception {
        JSONObject events = new JSONObject().put("list", new JSONArray().put(1).put(2));
        // The same body gets code 0 with data 2 (the list length) when sent with the app ID, and
        // code 1 without it. The GET pair below follows the same rule with data 1.
        HttpUtils.httpPostWithAppid("https://log.adhost.example/collect/pushEvents", events, listener);
        assertEquals("success {\"code\":0,\"data\":2}", answer());
        HttpUtils.httpPost("https://log.adhost.example/collect/pushEvents", events, listener);
        assertEquals("success {\"code\":1}", answer());
        HttpUtils.httpGetWithAppid(REPORT, listener);
        assertEquals("success {\"code\":0,\"data\":1}", answer());
        HttpUtils.httpGet(REPORT, listener);
        assertEquals("success {\"code\":1}", answer());
        // Requests are logged as method, host and path, without the scheme.
        assertTrue(printed().contains("POST log.adhost.example/collect/pushEvents"));
    }

    @Test
    public void stringGetGivesTheBody() throws Exception {
        // This listener gets the raw body as a string instead of a parsed JSONObject.
        HttpUtils.httpGet("https://game.example/default/user/videoAd", new HttpUtils.StringRequestListener() {
            @Override
            public void onSuccess(String str) {
                answers.add(str);
            }

            @Override
            public void onFail(JSONObject object) {
                answers.add("fail " + object);
            }
        });
        assertEquals("{\"code\":1}", answer());
    }

    @Test
    public void failuresComeAsErrMsg() throws Exception {
        HttpUtils.httpGetWithAppid("https://api.example/no/such/path", listener);
        // An unknown path makes the server return an error, which reaches onFail as an empty JSON
        // object.
        assertEquals("a server error has no message", "fail {}", answer());
        // With the servers stopped the connection fails, and onFail gets an object whose errMsg
        // holds the exception text.
        StandInServers.stop();
        HttpUtils.httpPostWithAppid("https://api.example/default/user/auth", new JSONObject(), listener);
        String answer = answer();
        assertTrue(answer, answer.startsWith("fail {\"errMsg\":\"java.net.ConnectException"));
    }
}
