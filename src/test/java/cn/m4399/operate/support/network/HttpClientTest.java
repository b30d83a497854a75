/*
 * Tests HttpClient against a StubServer that answers one URL. The cases are a success parsed into
 * a JsonModel, a refusal carrying the server's code and message, an HTTP error status, and an
 * unreachable server. Each test starts its own server through serve, and tearDown stops it only if
 * one was started. Results come back through AwaitResult, whose await returns the delivered result
 * and which records whether the callback ran on the main thread.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.PopupData;
import cn.m4399.operate.Result;
import cn.m4399.operate.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * The first test shows that the server sees this host name in the request.
     */
    private static final String URL = "https://api.sdk-host.example/openapiv2/echo.html";
    private StubServer server;

    /** A model in the first commit's manner: code 200 and a "result" are required. */
    public static class Checked implements JsonModel {
        /**
         * Holds the whole response JSON handed to parse, so the tests can read any field from it.
         */
        JSONObject parsed;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Success needs both code 200 and a "result" key; either one missing is treated as a
            // refusal.
            return new JsonCheck().expect(200, "code").require("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            parsed = json;
        }
    }

    /**
     * Registers a single handler for URL; the server is kept in a field so tearDown can stop it.
     */
    private void serve(final StubServer.Handler handler) throws Exception {
        server = StubServer.start(new StubServer.Routes() {
            @Override
            public void addTo(StubServer s) {
                s.on(URL, handler);
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void formPostReachesServerAndModelParsesResult() throws Exception {
        serve(new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                return StubServer.Answer.success(new JSONObject()
                        .put("echo", request.param("name")).put("method", request.method));
            }
        });
        AwaitResult<Checked> callback = new AwaitResult<>();

        // "a b&c" holds a space and an "&", so the echo shows the form encoding round-trips; no
        // method is set, and the server sees POST.
        HttpClient.create().url(URL).param("name", "a b&c").execute(Checked.class, callback);
        Result<Checked> result = callback.await();

        assertTrue(result.isSuccess());
        assertEquals(200, result.getCode());
        assertEquals("a b&c", result.getData().parsed.getString("echo"));
        assertEquals("POST", result.getData().parsed.getString("method"));
        assertTrue(callback.cameOnMainThread());
        assertEquals("api.sdk-host.example", server.requests().get(0).host);
    }

    @Test
    public void refusedAnswerFailsWithServerCodeAndMessage() throws Exception {
        serve(new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) {
                // The error answer gives code 403 and "denied": not a success and not a network
                // error, with no data.
                return StubServer.Answer.error(403, "denied");
            }
        });
        AwaitResult<Checked> callback = new AwaitResult<>();

        HttpClient.create().url(URL).execute(Checked.class, callback);
        Result<Checked> result = callback.await();

        assertFalse(result.isSuccess());
        assertFalse(result.isNetworkError());
        assertEquals(403, result.getCode());
        assertEquals("denied", result.getMessage());
        assertNull(result.getData());
    }

    @Test
    public void httpErrorStatusIsRefused() throws Exception {
        serve(new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) {
                // A raw HTTP 503 is reported as a refusal with code 503, not as a network error.
                return new StubServer.Answer(503, "busy");
            }
        });
        AwaitResult<PopupData> callback = new AwaitResult<>();

        HttpClient.create().url(URL).execute(PopupData.class, callback);
        Result<PopupData> result = callback.await();

        assertFalse(result.isSuccess());
        assertFalse(result.isNetworkError());
        assertEquals(503, result.getCode());
    }

    @Test
    public void unreachableServerIsNetworkError() throws Exception {
        // The server is started and stopped at once to get an address where nothing is listening;
        // HttpClient is pointed at it through the system property, which the finally block clears
        // so later tests are not redirected.
        StubServer closed = StubServer.start();
        String base = closed.base();
        closed.stop();
        System.setProperty(HttpClient.SERVER_PROPERTY, base);
        try {
            AwaitResult<PopupData> callback = new AwaitResult<>();

            HttpClient.create().url(URL).execute(PopupData.class, callback);
            Result<PopupData> result = callback.await();

            assertFalse(result.isSuccess());
            assertTrue(result.isNetworkError());
            assertNull(result.getData());
        } finally {
            System.clearProperty(HttpClient.SERVER_PROPERTY);
        }
    }
}
