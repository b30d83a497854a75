/*
 * Collects conditions on a JSON answer and tests them together: each expected key must be present
 * with exactly the given text, and each required key must be present and not null; a null object
 * fails.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a server's JSON answer: fields that must hold a value and fields that must be present.
 */
public class JsonCheck {
    private final List<String[]> expected = new ArrayList<>();
    private final List<String> required = new ArrayList<>();

    public JsonCheck expect(int value, String key) {
        // Numbers compare as text, so expect(200, "code") matches both 200 and "200", because
        // optString turns either into "200".
        return expect(String.valueOf(value), key);
    }

    public JsonCheck expect(String value, String key) {
        expected.add(new String[]{key, value});
        return this;
    }

    public JsonCheck require(String key) {
        required.add(key);
        return this;
    }

    public boolean check(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (String[] pair : expected) {
            if (!json.has(pair[0]) || !pair[1].equals(json.optString(pair[0]))) {
                return false;
            }
        }
        for (String key : required) {
            // isNull is true for a missing key as well as for a JSON null, so one test covers
            // both.
            if (json.isNull(key)) {
                return false;
            }
        }
        return true;
    }
}
