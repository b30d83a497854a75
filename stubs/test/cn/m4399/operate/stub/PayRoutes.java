package cn.m4399.operate.stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the vendor's pay service (package recharge): conf.html (func=pay) answers
 * the game union the servers keep for the game whose key the request's device description names;
 * sdk_pay_notify.php (ac=payconfig) answers the pay channels kept for a game union. An unknown
 * game key or game union is refused.
 */
public final class PayRoutes implements StubServer.Routes {
    private final Map<String, String> unions = new HashMap<>();
    private final Map<String, JSONObject> payConfigs = new HashMap<>();
    private final Map<String, Integer> permNums = new HashMap<>();

    /**
     * Registers a game: its game union, the pay channels of that union (pay code -> channel) and
     * its perm_num, if the servers keep one (null for none).
     */
    public PayRoutes game(String gameKey, String gameUnion, JSONObject payConfig, Integer permNum) {
        unions.put(gameKey, gameUnion);
        payConfigs.put(gameUnion, payConfig);
        permNums.put(gameUnion, permNum);
        return this;
    }

    @Override
    public void addTo(StubServer server) {
        server.on("https://api.gamevendor.example/openapiv2/conf.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (!"pay".equals(request.param("func")) || request.param("device").isEmpty()) {
                    return StubServer.Answer.error(400, "func or device missing");
                }
                String gameKey = new JSONObject(request.param("device")).optString("game_key");
                String union = unions.get(gameKey);
                if (union == null) {
                    return StubServer.Answer.error(404, "unknown game key: " + gameKey);
                }
                return StubServer.Answer.success(new JSONObject().put("game_union", union));
            }
        });
        server.on("https://pay.gamevendor.example/sdk_pay_notify.php", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (!"payconfig".equals(request.param("ac")) || request.param("sdk_version").isEmpty()) {
                    return StubServer.Answer.error(400, "ac or sdk_version missing");
                }
                JSONObject channels = payConfigs.get(request.param("game_union"));
                if (channels == null) {
                    return new StubServer.Answer(404, "unknown game union");
                }
                JSONObject body = new JSONObject().put("pay_config", channels);
                Integer permNum = permNums.get(request.param("game_union"));
                if (permNum != null) {
                    body.put("perm_num", permNum);
                }
                return StubServer.Answer.json(body);
            }
        });
    }
}
