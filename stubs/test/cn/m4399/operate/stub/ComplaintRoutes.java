package cn.m4399.operate.stub;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the vendor's complaint service (ComplaintApi): the newest answer to a
 * user's complaints (code 204 when none of them got an answer), and the address of a user's page
 * of a given type. A session state the servers do not know is refused (401).
 */
public final class ComplaintRoutes implements StubServer.Routes {
    private static final String HOST = "https://api.sdk-host.example";
    /** The users' session states the servers know, each with its newest answered complaint. */
    private final Map<String, String> newest = new HashMap<>();

    /** Registers the session state of a logged-in user. */
    public ComplaintRoutes user(String state) {
        if (!newest.containsKey(state)) {
            newest.put(state, null);
        }
        return this;
    }

    /** Records that the complaint {@code id} of the user {@code state} got an answer. */
    public ComplaintRoutes answered(String state, String id) {
        newest.put(state, id);
        return this;
    }

    @Override
    public void addTo(StubServer server) {
        server.on(HOST + "/openapiv2/complaint-newinformation.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (request.param("gamekey").isEmpty()) {
                    return StubServer.Answer.error(403, "game key missing");
                }
                String state = request.param("state");
                if (!newest.containsKey(state)) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                if (newest.get(state) == null) {
                    return StubServer.Answer.error(204, "no answered complaint");
                }
                return StubServer.Answer.success(new JSONObject().put("id", newest.get(state)));
            }
        });
        server.on(HOST + "/openapiv2/game-geturl.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                String state = request.param("state");
                if (!newest.containsKey(state)) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                String type = request.param("type");
                if (type.isEmpty()) {
                    return StubServer.Answer.error(400, "type missing");
                }
                String url = "https://m.sdk-host.example/h5/" + URLEncoder.encode(type, "UTF-8") + ".html"
                        + "?state=" + URLEncoder.encode(state, "UTF-8")
                        + "&device=" + URLEncoder.encode(request.param("device"), "UTF-8");
                return StubServer.Answer.success(new JSONObject().put("url", url));
            }
        });
    }
}
