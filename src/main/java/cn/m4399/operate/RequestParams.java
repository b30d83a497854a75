package cn.m4399.operate;

import java.util.LinkedHashMap;

/**
 * Request parameters built in a chain.
 */
public class RequestParams extends LinkedHashMap<String, String> {

    /**
     * Keeps insertion order; adding a key again replaces its value but keeps its first position.
     */
    public RequestParams add(String key, String value) {
        put(key, value);
        return this;
    }
}
