/*
 * Collects an event's details as key-value pairs and, on report, hands the map's text to the
 * reporter's string overload, which logs it. Each setter returns the builder for chaining. Setting
 * a key again replaces its value but keeps its first position.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a named event with its details and reports it through {@link EventReporter}.
 */
public class EventBuilder {
    /**
     * LinkedHashMap keeps keys in the order they were first put, so the reported text lists them
     * in call order, e.g. {name=login, code=3}.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private EventBuilder put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public EventBuilder name(String name) {
        return put("name", name);
    }

    public EventBuilder setParams(Map<String, String> params) {
        return put("params", params);
    }

    public EventBuilder code(int code) {
        return put("code", code);
    }

    public EventBuilder message(String message) {
        return put("message", message);
    }

    public EventBuilder exception(Exception e) {
        return put("exception", e);
    }

    public EventBuilder url(String url) {
        return put("url", url);
    }

    public EventBuilder userAgent(String userAgent) {
        return put("user_agent", userAgent);
    }

    public EventBuilder activity(Activity activity) {
        // Only the class name is kept, so the map holds a string and not the activity; a null
        // activity stays null.
        return put("activity", activity == null ? null : activity.getClass().getName());
    }

    public EventBuilder intent(Intent intent) {
        return put("intent", intent);
    }

    public EventBuilder page(String page) {
        return put("page", page);
    }

    public void report() {
        // The text comes from Map.toString, e.g. {name=x, params={a=b}}; fields are not cleared,
        // so a second report sends the same details again.
        EventReporter.report(fields.toString());
    }
}
