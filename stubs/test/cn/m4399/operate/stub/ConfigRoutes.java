package cn.m4399.operate.stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the vendor's online config (InitManager): conf.html answers the config the
 * servers keep for the game whose key the request's device description names, func-switch.html
 * its function switches. An unknown game key is refused.
 */
public final class ConfigRoutes implements StubServer.Routes {
    private static final String HOST = "https://api.sdk-host.example";
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final Map<String, JSONObject> switches = new HashMap<>();

    /** Registers a game: the online config and the function switches the servers keep for it. */
    public ConfigRoutes game(String gameKey, JSONObject config, JSONObject funcSwitches) {
        configs.put(gameKey, config);
        switches.put(gameKey, funcSwitches);
        return this;
    }

    @Override
    public void addTo(StubServer server) {
        server.on(HOST + "/openapiv2/conf.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                return answer(configs, request);
            }
        });
        server.on(HOST + "/openapiv2/func-switch.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                return answer(switches, request);
            }
        });
    }

    private static StubServer.Answer answer(Map<String, JSONObject> kept, StubServer.Request request) throws Exception {
        String device = request.param("device");
        if (device.isEmpty()) {
            return StubServer.Answer.error(400, "device missing");
        }
        String gameKey = new JSONObject(device).optString("game_key");
        JSONObject value = kept.get(gameKey);
        if (value == null) {
            return StubServer.Answer.error(404, "unknown game key: " + gameKey);
        }
        return StubServer.Answer.success(value);
    }
}
