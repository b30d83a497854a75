package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device the game runs on, as the SDK's requests describe it.
 */
public class DeviceInfo {
    private String androidId = "";
    private String udid;
    private String token;
    private String channel = "";

    @SuppressLint("HardwareIds")
    public void init() {
        Context context = ContainerLauncher.getContext();
        if (context == null) {
            return;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes "", so getId never returns null.
        androidId = id == null ? "" : id;
        udid = Prefs.getString("device_udid", null);
        token = Prefs.getString("device_token", null);
        if (token == null) {
            // 32 hex characters: a random UUID without its four dashes. One is made only when none
            // is stored under "device_token".
            token = UUID.randomUUID().toString().replace("-", "");
            Prefs.putString("device_token", token);
        }
    }

    /** The device id the game center gives, else the system's. */
    public String getId() {
        // A null or empty udid falls back to the system id.
        return TextUtils.isEmpty(udid) ? androidId : udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
        Prefs.putString("device_udid", udid);
    }

    /** A token made for this installation of the game. */
    public String getToken() {
        return token;
    }

    /** The device description sent as the "device" parameter of the SDK's requests. */
    public String getModel() {
        return describe(null);
    }

    /** The device description with the user the request is for. */
    public String getModelForUid(String uid) {
        return describe(uid);
    }

    private String describe(String uid) {
        JSONObject device = new JSONObject();
        try {
            device.put("udid", getId())
                    .put("token", token)
                    .put("model", Build.MODEL)
                    .put("brand", Build.BRAND)
                    .put("system_version", Build.VERSION.RELEASE)
                    .put("sdk_version", SdkManager.getVersion())
                    .put("game_key", ContainerLauncher.config() == null ? null : ContainerLauncher.config().gameKey)
                    .put("channel", channel);
            // The "uid" field is added only when a uid is given, so the two descriptions differ
            // only by it.
            if (uid != null) {
                device.put("uid", uid);
            }
        } catch (JSONException e) {
            // On a failed put, the fields added before it are still sent.
            Logger.warn(e);
        }
        return device.toString();
    }

    /** AES of the content under a key of this device, in Base64. */
    public String encrypt(String content) {
        try {
            // The key is the first 16 hex characters of the MD5 of id plus token, taken as 16
            // UTF-8 bytes, which makes an AES-128 key. It changes whenever the id or the token
            // does.
            byte[] key = Crypto.sign(getId() + token).substring(0, 16).getBytes(Charset.forName("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.warn(e);
            // "" marks failure only. A real result is never empty, since even empty content pads
            // to one 16-byte block.
            return "";
        }
    }

    public void setChannel(String channel) {
        // Null is kept as "", so "channel" is always a string in the description.
        this.channel = channel == null ? "" : channel;
    }

    public String getChannel() {
        return channel;
    }
}
