package cn.m4399.operate.support.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server's raw answer: its HTTP status and body.
 */
public class HttpResponse {
    private final int code;
    private final String body;

    HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Package-private, so only the network package reads the status; callers outside it see the
     * body alone.
     */
    int code() {
        return code;
    }

    public String body() {
        return body;
    }

    /**
     * @return the body as JSON, or an empty object when it is not JSON
     */
    public JSONObject json() {
        // Each call parses the body again and returns a new object. A body that is a JSON array or
        // a bare value also ends in the empty object.
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
