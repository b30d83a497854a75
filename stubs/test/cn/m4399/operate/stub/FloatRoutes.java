package cn.m4399.operate.stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints behind the floating ball's prompts (NoticeApi, PopupStatusApi): the game's
 * current notice and the status of a user's floating ball (the delay coupon is CouponRoutes').
 * A request without a session state is refused; a game without a notice answers 404.
 */
public final class FloatRoutes implements StubServer.Routes {
    private static final String HOST = "https://api.sdk-host.example";
    /** Game key -> its notice. */
    private final Map<String, JSONObject> notices = new HashMap<>();

    /** The game publishes a notice at {@code time}. */
    public FloatRoutes notice(String gameKey, String time, String title, String content, String url) throws Exception {
        notices.put(gameKey, new JSONObject().put("time", time).put("title", title)
                .put("content", content).put("url", url));
        return this;
    }

    @Override
    public void addTo(StubServer server) {
        server.on(HOST + "/openapiv2/float-notice.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (request.param("state").isEmpty()) {
                    return new StubServer.Answer(401, "not logged in");
                }
                JSONObject notice = notices.get(request.param("gamekey"));
                return notice == null ? new StubServer.Answer(404, "no notice")
                        : StubServer.Answer.success(notice);
            }
        });
        server.on(HOST + "/openapiv2/float-status.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (request.param("state").isEmpty()) {
                    return new StubServer.Answer(401, "not logged in");
                }
                return StubServer.Answer.success(new JSONObject().put("state", request.param("state")));
            }
        });
    }
}
