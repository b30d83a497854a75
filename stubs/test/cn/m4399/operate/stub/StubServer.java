package cn.m4399.operate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in of the SDK vendor's servers (the hosts ending in ".example" that the code names): a
 * small HTTP server on 127.0.0.1 that tests start on a free port. {@link #start(Routes...)} points
 * the SDK's HttpClient at it through the system property "cn.m4399.operate.server";
 * {@link #stop()} clears it.
 * <p>
 * Endpoints are added per job in their own files: a {@link Routes} registers a {@link Handler}
 * for each URL the code names ({@link #on(String, Handler)}), and the handler answers from the
 * request's parameters. HttpClient sends the host the code named in X-Forwarded-Host, so the same
 * path on two hosts reaches two handlers.
 */
public final class StubServer {
    private static final String SERVER_PROPERTY = "cn.m4399.operate.server";

    /** Answers one request. */
    public interface Handler {
        Answer handle(Request request) throws Exception;
    }

    /** Registers the endpoints of one group of jobs. */
    public interface Routes {
        void addTo(StubServer server);
    }

    /** A request as the server received it: query and form parameters together. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        /** @return the parameter's value, or "" when it was not sent */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An HTTP status and body. */
    public static final class Answer {
        public final int status;
        public final String body;

        public Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** HTTP 200 with the vendor's usual envelope: {"code":200,"message":...,"result":...}. */
        public static Answer success(Object result) {
            return envelope(200, "success", result);
        }

        /** HTTP 200 with the vendor's envelope carrying an error code and message. */
        public static Answer error(int code, String message) {
            return envelope(code, message, null);
        }

        /** HTTP 200 with the given JSON body. */
        public static Answer json(JSONObject body) {
            return new Answer(200, body.toString());
        }

        private static Answer envelope(int code, String message, Object result) {
            JSONObject body = new JSONObject();
            try {
                body.put("code", code).put("message", message);
                if (result != null) {
                    body.put("result", result);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            return json(body);
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts a server with the given endpoints on a free port of 127.0.0.1 and points the SDK's
     * requests at it.
     */
    public static StubServer start(Routes... routes) throws IOException {
        StubServer stub = new StubServer();
        for (Routes r : routes) {
            r.addTo(stub);
        }
        stub.server.start();
        System.setProperty(SERVER_PROPERTY, stub.base());
        return stub;
    }

    /** Stops the server; the SDK's requests go to the URLs the code names again. */
    public void stop() {
        System.clearProperty(SERVER_PROPERTY);
        server.stop(0);
    }

    /** @return "http://127.0.0.1:PORT" */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers requests to the URL the code names (scheme and query are ignored, host and path
     * must match).
     */
    public StubServer on(String url, Handler handler) {
        URI uri = URI.create(url);
        handlers.put(uri.getHost() + uri.getPath(), handler);
        return this;
    }

    /** @return the requests received so far, oldest first */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> params = new LinkedHashMap<>();
            parse(uri.getRawQuery(), params);
            parse(new String(read(exchange.getRequestBody()), "UTF-8"), params);
            String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
            Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), params);
            requests.add(request);
            Handler handler = handlers.get(host + uri.getPath());
            answer = handler == null ? new Answer(404, "no such endpoint: " + host + uri.getPath())
                    : handler.handle(request);
        } catch (Exception e) {
            answer = new Answer(500, String.valueOf(e));
        }
        byte[] body = answer.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
