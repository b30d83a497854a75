package cn.m4399.operate.stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the vendor's user-centre config (packages extension.index and
 * extension.person): conf.html with func=setting answers the rows of a user's personal settings,
 * with func=customer the customer-service entry. The servers keep both per session state; a state
 * they do not know is refused (401), and a user without a customer-service entry gets code 404.
 */
public final class UserCenterRoutes implements StubServer.Routes {
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final Map<String, JSONObject> services = new HashMap<>();

    /**
     * The rows the servers keep for the user: "protocol", "id_card", "bind_phone",
     * "cancel_account", each {label, prompt, ui_type, title, url, toast, hide}.
     */
    public UserCenterRoutes settings(String state, JSONObject rows) {
        settings.put(state, rows);
        return this;
    }

    /** The user's customer-service entry: its page and the page's config. */
    public UserCenterRoutes customer(String state, String enterUrl, JSONObject config) throws Exception {
        services.put(state, new JSONObject().put("enter_url", enterUrl).put("config", config));
        return this;
    }

    @Override
    public void addTo(StubServer server) {
        server.on("https://m.gameapi.example/openapiv2/conf.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                String state = request.param("state");
                if (!settings.containsKey(state) && !services.containsKey(state)) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                if (request.param("device").isEmpty()) {
                    return StubServer.Answer.error(400, "device missing");
                }
                if ("setting".equals(request.param("func"))) {
                    JSONObject rows = settings.get(state);
                    return StubServer.Answer.success(rows == null ? new JSONObject() : rows);
                }
                if ("customer".equals(request.param("func"))) {
                    JSONObject service = services.get(state);
                    return service == null ? StubServer.Answer.error(404, "no customer service")
                            : StubServer.Answer.success(new JSONObject().put("customer", service));
                }
                return StubServer.Answer.error(400, "unknown func");
            }
        });
    }
}
