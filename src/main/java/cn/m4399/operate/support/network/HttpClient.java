/*
 * Built with create, url and params, then sent with one of three calls that all go through send.
 * send runs perform on a shared cached thread pool and posts the result to the main looper.
 * perform opens the connection, redirected when the system property is set, writes a form body
 * only when there are parameters, and reads the body of the response, including error responses.
 * toModel turns the raw response into the caller's JsonModel.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to a server: a GET without parameters, a form POST with them. It runs off the main
 * thread and its callback comes back on the main thread.
 * <p>
 * When the system property {@value #SERVER_PROPERTY} holds a base such as
 * "http://127.0.0.1:8080", every request's scheme, host and port are replaced by it, and the host
 * the code named goes along in the X-Forwarded-Host header.
 */
public class HttpClient {
    public static final String SERVER_PROPERTY = "cn.m4399.operate.server";
    private static final int TIMEOUT = 15000;
    /**
     * One static pool serves every client. A cached pool creates threads as needed and reuses idle
     * ones, so concurrent requests do not wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    /**
     * Insertion order is kept, so form fields are sent in the order they were added. A repeated
     * key overwrites the earlier value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public static HttpClient create() {
        return new HttpClient();
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public HttpClient param(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends the request and hands the model parsed from the answer to the callback: a network
     * error when the server cannot be reached, a failure with the server's code and message when
     * the model's {@link JsonModel#isSuccess(int, JSONObject)} refuses the answer.
     */
    public <T extends JsonModel> void execute(final Class<T> model, final Callback<T> callback) {
        send(new Callback<HttpResponse>() {
            @Override
            public void onResult(Result<HttpResponse> raw) {
                callback.onResult(toModel(model, raw));
            }
        });
    }

    /**
     * Sends the request and hands the raw answer to the callback.
     */
    public void requestRaw(final Callback<HttpResponse> callback) {
        send(callback);
    }

    /**
     * Sends the request and ignores the answer.
     */
    public void execute() {
        send(null);
    }

    private void send(final Callback<HttpResponse> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result<HttpResponse> result;
                try {
                    HttpResponse response = perform();
                    // Only HTTP 200 counts as success here. Other codes still carry the response,
                    // so toModel can read the server's code and message.
                    result = new Result<>(response.code(), response.code() == HttpURLConnection.HTTP_OK,
                            "", response);
                } catch (IOException e) {
                    // Only IOException is turned into a NETWORK_ERROR result, which carries no
                    // response.
                    Logger.warn("request %s failed: %s", url, e);
                    result = new Result<>(Result.NETWORK_ERROR);
                }
                // The fire-and-forget execute passes null. The request still runs, but nothing is
                // posted back.
                if (callback != null) {
                    final Result<HttpResponse> delivered = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(delivered);
                        }
                    });
                }
            }
        });
    }

    private HttpResponse perform() throws IOException {
        URL original = new URL(url);
        String server = System.getProperty(SERVER_PROPERTY);
        boolean redirected = server != null && !server.isEmpty();
        HttpURLConnection connection = (HttpURLConnection)
                (redirected ? new URL(server + original.getFile()) : original).openConnection();
        try {
            if (redirected) {
                connection.setRequestProperty("X-Forwarded-Host", original.getHost());
            }
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Without parameters nothing is written, and HttpURLConnection stays on its default
            // GET.
            if (!params.isEmpty()) {
                byte[] form = encode(params).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes from 400 up have their body in the error stream. That stream can be null,
            // which read turns into "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, read(in));
        } finally {
            // Disconnecting in finally releases the connection also when writing or reading
            // throws.
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field, and URLEncoder turns spaces into '+'.
            // Example: func=setting with a null state encodes to "func=setting&state=".
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream. The bytes are
        // decoded as UTF-8 only once, at the end, so multi-byte characters split across chunks
        // stay whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static <T extends JsonModel> Result<T> toModel(Class<T> model, Result<HttpResponse> raw) {
        HttpResponse response = raw.getData();
        // A null response means send hit a network error, and that result is passed on as it is.
        if (response == null) {
            return new Result<>(raw);
        }
        JSONObject json = response.json();
        // The JSON "code" field wins over the HTTP status. The message comes from "message", then
        // "msg", and is "" when neither exists.
        int code = json.optInt("code", response.code());
        String message = json.optString("message", json.optString("msg", ""));
        try {
            // Reflection requires a no-argument constructor. setAccessible lets package-private
            // models such as SettingsProvider.Settings be created from this package.
            Constructor<T> constructor = model.getDeclaredConstructor();
            constructor.setAccessible(true);
            T data = constructor.newInstance();
            if (!data.isSuccess(response.code(), json)) {
                return new Result<>(code, false, message);
            }
            JSONObject result = json.optJSONObject("result");
            // parse gets the "result" object when the answer has one, and the whole answer
            // otherwise.
            data.parse(result != null ? result : json);
            return new Result<>(code, true, message, data);
        } catch (Exception e) {
            Logger.error(e);
            return new Result<>(code, false, message);
        }
    }
}
