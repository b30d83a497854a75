/*
 * Data holder for one coupon, filled by parseFrom from a JSON object with defaults for missing
 * keys: empty strings for text and 0 for numbers. toString lists the fields for logging but leaves
 * out iconType and expireAt.
 */
package cn.m4399.operate.recharge.coupon;

import org.json.JSONObject;

public class Coupon {
    public String couponId;
    public String couponName;
    public int quota;
    public int minRecharge;
    public String expireTime;
    public String limitGames;
    public int status;
    public int iconType;
    public String iconTitle;
    public long expireAt;

    public void parseFrom(JSONObject json) {
        couponId = json.optString("id", "");
        couponName = json.optString("name", "");
        quota = json.optInt("quota", 0);
        minRecharge = json.optInt("min_recharge");
        expireTime = json.optString("expire_time", "");
        limitGames = json.optString("limit_games", "");
        status = json.optInt("status");
        // expireAt is read as a long from the "expire" key, separately from the expireTime text.
        expireAt = json.optLong("expire");

        iconType = json.optInt("icon_type");
        iconTitle = json.optString("icon_title");
    }

    @Override
    public String toString() {
        return "Coupon{" +
                "id='" + couponId + '\'' +
                ", name='" + couponName + '\'' +
                ", quota=" + quota +
                ", minRecharge=" + minRecharge +
                ", expireTime='" + expireTime + '\'' +
                ", limitGames='" + limitGames + '\'' +
                ", status=" + status +
                ", iconTitle=" + iconTitle +
                '}';
    }
}
