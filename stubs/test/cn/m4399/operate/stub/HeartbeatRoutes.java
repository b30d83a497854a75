package cn.m4399.operate.stub;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the anti-addiction heartbeat (AntiAddictionManager). It keeps, per uid, the seconds
 * played that the requests report and the tokens it gave, and answers by that state: 100 with a
 * new token to a request without one of them, 200 while play is allowed, 201 with a notice once
 * the remaining time is within the warning (202 with a forced wait instead when {@link #countdown}
 * is set), 203 with a blocking notice at the limit. Every answer is
 * signed: the MD5 of the body without its "sign" entry followed by the signing key.
 */
public final class HeartbeatRoutes implements StubServer.Routes {
    private static final String URL = "https://apps.platform.example/online/heartbeat";
    private final String signKey;
    private final int limitSeconds;
    private final int warnSeconds;
    private final int interval;
    private int countdownSeconds;
    private final Map<String, Integer> played = new HashMap<>();
    private final Map<String, Set<String>> tokens = new HashMap<>();

    /**
     * @param signKey      the key answers are signed with
     * @param limitSeconds the seconds a uid may play
     * @param warnSeconds  the remaining seconds from which a notice warns
     * @param interval     the seconds until the next heartbeat that answers ask for
     */
    public HeartbeatRoutes(String signKey, int limitSeconds, int warnSeconds, int interval) {
        this.signKey = signKey;
        this.limitSeconds = limitSeconds;
        this.warnSeconds = warnSeconds;
        this.interval = interval;
    }

    /** Warnings become a forced wait of the given seconds (code 202). */
    public HeartbeatRoutes countdown(int seconds) {
        countdownSeconds = seconds;
        return this;
    }

    /** @return the seconds the requests have reported for the uid */
    public synchronized int played(String uid) {
        Integer seconds = played.get(uid);
        return seconds == null ? 0 : seconds;
    }

    @Override
    public void addTo(StubServer server) {
        server.on(URL, new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                return answer(request);
            }
        });
    }

    private synchronized StubServer.Answer answer(StubServer.Request request) throws Exception {
        String uid = request.param("uid");
        if (uid.isEmpty() || request.param("gid").isEmpty()) {
            return signed(401, "uid or gid missing", new JSONObject());
        }
        int total = played(uid) + Integer.parseInt(request.param("duration").isEmpty() ? "0" : request.param("duration"));
        played.put(uid, total);

        JSONObject result = new JSONObject().put("interval", interval);
        int code;
        if (!tokens.containsKey(uid)) {
            tokens.put(uid, new HashSet<String>());
        }
        if (!tokens.get(uid).contains(request.param("token"))) {
            String token = md5(uid + ":" + System.nanoTime());
            tokens.get(uid).add(token);
            result.put("token", token);
            code = 100;
        } else {
            code = 200;
        }
        int left = limitSeconds - total;
        if (left <= 0) {
            code = 203;
            result.put("notice", new JSONObject().put("title", "Time is up")
                    .put("content", "You have played " + total + " seconds today.").put("blocking", true));
        } else if (left <= warnSeconds && countdownSeconds > 0) {
            code = 202;
            result.put("countdown", new JSONObject().put("message", left + " seconds of play are left today.")
                    .put("duration", countdownSeconds));
        } else if (left <= warnSeconds) {
            code = 201;
            result.put("notice", new JSONObject().put("title", "Time is nearly up")
                    .put("content", left + " seconds of play are left today."));
        }
        return signed(code, "success", result);
    }

    private StubServer.Answer signed(int code, String message, JSONObject result) throws Exception {
        String body = new JSONObject().put("code", code).put("message", message).put("result", result).toString();
        String sign = md5(body + signKey);
        return new StubServer.Answer(200, body.substring(0, body.length() - 1) + ",\"sign\":\"" + sign + "\"}");
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
