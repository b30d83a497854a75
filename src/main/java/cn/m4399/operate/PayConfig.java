/*
 * Pay config model: the server answer passes when JsonCheck expects code 200 and requires a
 * result, parse keeps only game_union, and apply later overwrites the items and permNum with those
 * of a PayConfigResponse.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

/**
 * The pay config (conf.html, func=pay), completed by the server's pay items.
 */
public class PayConfig implements JsonModel {
    public String gameUnion;
    public List<PayItem> items = new ArrayList<>();
    public int permNum = 2;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new JsonCheck().expect(200, "code").require("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        gameUnion = json.optString("game_union");
    }

    public void apply(PayConfigResponse response) {
        // The response's list is taken by reference, so later changes to it show here too.
        items = response.items;
        permNum = response.permNum;
    }
}
