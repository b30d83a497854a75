package com.onekey.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * A stand-in of the carriers' one-key sign-in service. It answers the device's masked phone
 * number (from the SIM's line number), and once the user confirms, a token for that number that
 * the servers exchange for the user's login. Answers come back on the main thread.
 */
public class OneKeyAuthHelper {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_INITIALIZED = 102;
    public static final int CODE_INVALID_APP = 103;
    public static final int CODE_NO_NUMBER = 200;
    public static final int CODE_NO_PHONE_INFO = 201;

    private static OneKeyAuthHelper instance;
    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String appId;
    private String number;

    public interface ResultListener {
        void onResult(int code, String message, String data);
    }

    private OneKeyAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OneKeyAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OneKeyAuthHelper(context);
        }
        // The SIM is read through the application handed in last.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private void answer(final ResultListener listener, final int code, final String message, final String data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, message, data);
            }
        });
    }

    public void init(String appId, String appKey, ResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            this.appId = null;
            answer(listener, CODE_INVALID_APP, "invalid app id or key", null);
            return;
        }
        this.appId = appId;
        answer(listener, CODE_OK, "OK", null);
    }

    /**
     * Answers the masked number of the SIM, e.g. 138****5678.
     */
    public void getPhoneInfo(int timeout, ResultListener listener) {
        if (appId == null) {
            answer(listener, CODE_NOT_INITIALIZED, "not initialized", null);
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line = null;
        try {
            line = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException ignored) {
        }
        if (line != null && line.startsWith("+86")) {
            line = line.substring(3);
        }
        if (line == null || line.length() < 11) {
            number = null;
            answer(listener, CODE_NO_NUMBER, "no phone number", null);
            return;
        }
        number = line;
        answer(listener, CODE_OK, "OK", line.substring(0, 3) + "****" + line.substring(line.length() - 4));
    }

    /**
     * Answers the token of the number last answered by {@link #getPhoneInfo}.
     */
    public void loginAuth(ResultListener listener) {
        if (number == null) {
            answer(listener, CODE_NO_PHONE_INFO, "get phone info first", null);
            return;
        }
        answer(listener, CODE_OK, "OK", token(appId + ":" + number));
    }

    private static String token(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
