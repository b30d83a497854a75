package cn.m4399.operate.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the vendor's coupon service (package coupon): the VIP notice of a user and
 * its "read" mark, the user's VIP coupons, the coupon pop-up and the delay coupon. The servers
 * keep, per session state, what they hold for that user; a state they do not know is refused
 * (401), and a user with nothing to show gets code 404.
 * <p>
 * The coupon pop-up follows the blob it hands out in "connects": while the blob a request sends
 * back has not expired ("cmd.expire", in seconds), the user is not shown a coupon again.
 */
public final class CouponRoutes implements StubServer.Routes {
    private static final String API = "https://m.sdkapi.example/openapiv2/";
    private final Map<String, JSONObject> notices = new HashMap<>();
    private final Map<String, JSONObject> vipCoupons = new HashMap<>();
    private final Map<String, JSONObject> coupons = new HashMap<>();
    private final Map<String, Integer> delays = new HashMap<>();
    private long interval = 3600;

    /** The VIP notice the user has not read yet: title, content lines and button word. */
    public CouponRoutes notice(String state, String title, String content, String button) throws Exception {
        notices.put(state, new JSONObject().put("title", title).put("content", content)
                .put("button", new JSONObject().put("name", button)));
        return this;
    }

    /** The user's VIP coupons ("coupons" and "config" of gbcoupon-vipNew). */
    public CouponRoutes vipCoupons(String state, JSONArray list, JSONObject config) throws Exception {
        vipCoupons.put(state, new JSONObject().put("coupons", list).put("config", config));
        return this;
    }

    /** The coupon the pop-up offers the user. */
    public CouponRoutes coupon(String state, JSONObject coupon) {
        coupons.put(state, coupon);
        return this;
    }

    /** The seconds until the user's delay coupon can be received. */
    public CouponRoutes delay(String state, int seconds) {
        delays.put(state, seconds);
        return this;
    }

    /** The seconds between two coupon pop-ups of a user. */
    public CouponRoutes interval(long seconds) {
        interval = seconds;
        return this;
    }

    private boolean known(String state) {
        return notices.containsKey(state) || vipCoupons.containsKey(state) || coupons.containsKey(state)
                || delays.containsKey(state);
    }

    @Override
    public void addTo(StubServer server) {
        server.on(API + "boxVip-notice.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) {
                String state = request.param("state");
                if (!known(state)) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                JSONObject notice = notices.get(state);
                return notice == null ? StubServer.Answer.error(404, "no notice") : StubServer.Answer.success(notice);
            }
        });
        server.on(API + "boxVip-read.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) {
                String state = request.param("state");
                if (!known(state)) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                notices.remove(state);
                return StubServer.Answer.success(new JSONObject());
            }
        });
        server.on(API + "gbcoupon-vipNew.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) {
                String state = request.param("state");
                if (!known(state) || request.param("game_key").isEmpty()) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                JSONObject vip = vipCoupons.remove(state);
                return vip == null ? StubServer.Answer.error(404, "no coupon") : StubServer.Answer.success(vip);
            }
        });
        server.on(API + "gbcoupon-getNew.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                String state = request.param("state");
                if (!known(state) || request.param("game_key").isEmpty()) {
                    return StubServer.Answer.error(401, "not logged in");
                }
                long now = System.currentTimeMillis() / 1000L;
                String sent = request.param("connects");
                if (!sent.isEmpty()) {
                    JSONObject cmd = new JSONObject(sent).optJSONObject("cmd");
                    if (cmd != null && now < Long.parseLong(cmd.optString("expire", "0"))) {
                        return StubServer.Answer.error(404, "shown lately");
                    }
                }
                JSONObject coupon = coupons.get(state);
                if (coupon == null) {
                    return StubServer.Answer.error(404, "no coupon");
                }
                JSONObject connects = new JSONObject().put("cmd",
                        new JSONObject().put("expire", String.valueOf(now + interval)));
                return StubServer.Answer.json(new JSONObject().put("code", 200).put("message", "success")
                        .put("result", coupon).put("connects", connects));
            }
        });
        server.on(API + "gbcoupon-delay.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                Integer seconds = delays.get(request.param("state"));
                if (seconds == null) {
                    return StubServer.Answer.error(404, "no delay coupon");
                }
                return StubServer.Answer.json(new JSONObject().put("code", 200).put("delay_seconds", seconds));
            }
        });
    }
}
