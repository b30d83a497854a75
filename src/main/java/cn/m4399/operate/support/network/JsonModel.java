package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A model that {@link HttpClient} fills from a server's JSON answer.
 */
public interface JsonModel {
    /**
     * @param code the HTTP status of the answer
     * @param json the whole JSON body
     */
    boolean isSuccess(int code, JSONObject json);

    /**
     * @param json the body's "result" object when it has one, else the whole body
     */
    void parse(JSONObject json);
}
