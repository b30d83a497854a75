/*
 * Builder methods fill the in-memory maps and flags, and addTo registers one handler per endpoint;
 * the handlers read those fields when a request arrives, so setup made after addTo still takes
 * effect. The web flow goes oauth-prepare, then oauth-authurl, then the callback, which logs in
 * and stores a session, and later oauth-check validates that session. The carrier flow goes
 * oauth-onekey, which logs the phone number in and issues a ticket, then oauth-ticket, which
 * redeems it. The refresh-token route and the callback both pass through loginWithCaptcha, and
 * every login goes through login(), which writes the shared sessions map.
 */
package cn.m4399.operate.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in endpoints of the vendor's login service (package account): the login-window and
 * quick-login labels, the login-wall label, the protocol notice, the login preparation, the web
 * login's URL and its OAuth callback, the check of a stored user, the quick-login ticket, the
 * exchange of a carrier's one-key token and the game center's refresh token.
 * <p>
 * Users are made from what was sent: the web login page's callback names the account, and the
 * stand-in gives it a uid, a session state, an access token and a session id; a session it did
 * not give is refused. An account may be made to need a captcha, which the answer draws as a PNG.
 */
public final class AccountRoutes implements StubServer.Routes {
    /**
     * Base of most endpoints here; one label-index route is registered on a different host.
     */
    public static final String API = "https://api.example/openapiv2/";
    /**
     * oauth-prepare offers this page and WEB_LOGIN_ALT, and oauth-authurl accepts no other page.
     */
    public static final String WEB_LOGIN = "https://m.4399api.com/openapi/oauth.html";
    public static final String WEB_LOGIN_ALT = "https://m.4399api.com/openapi/oauth-sms.html";
    /**
     * oauth-authurl always names this as redirect_uri, and its handler is where a web login
     * actually creates the session.
     */
    public static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html";

    /** Session state -> user. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** Refresh token -> account, as the game center app holds them. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Quick-login ticket -> session state. */
    private final Map<String, String> tickets = new HashMap<>();
    /** Carrier token -> phone number. */
    private final Map<String, String> carrierTokens = new HashMap<>();
    /**
     * Accounts whose callback and refresh-token logins must pass the captcha check in
     * loginWithCaptcha.
     */
    private final Set<String> captchaAccounts = new HashSet<>();
    /**
     * Stays null until agreement() is called; while null, the sdk_login_window label answers 404.
     */
    private JSONObject loginWindow;
    /**
     * A client that sends this exact version gets no protocol notice.
     */
    private String protocol = "1";

    /** The login window's agreement; without one, label-index answers that there is none. */
    public AccountRoutes agreement(String okFunc, String cancelFunc) throws Exception {
        // The okFunc and cancelFunc names are passed through unchanged as the buttons' func
        // values.
        loginWindow = new JSONObject()
                .put("content", "Read the <a href=\"https://m.4399api.com/terms.html\">terms</a>")
                .put("tips", "By logging in you accept them")
                .put("btn_ok", new JSONObject().put("name", "Accept").put("func", okFunc))
                .put("btn_cancel", new JSONObject().put("name", "Decline").put("func", cancelFunc));
        return this;
    }

    /** The protocol version the servers hold now. */
    public AccountRoutes protocol(String version) {
        // Any later protocol-notice request that sends a different version, or none, receives the
        // notice.
        protocol = version;
        return this;
    }

    /** Logins of the account need a captcha. */
    public AccountRoutes needsCaptcha(String account) {
        // A set, so marking the same account twice has no further effect.
        captchaAccounts.add(account);
        return this;
    }

    /** The captcha the account has to type. */
    public static String captchaOf(String account) {
        // The code is derived from the account's hash, so the same account always needs the same
        // code; for example "a".hashCode() is 97, 97 % 10000 is 97, and the padded code is "0097".
        return String.format("%04d", Math.abs(account.hashCode()) % 10000);
    }

    /** Gives the game center app a refresh token of the account; returns it. */
    public String refreshTokenOf(String account) {
        // Each call issues a fresh token, and the route only looks tokens up and never removes
        // them, so every token issued for an account keeps working and can be reused.
        String token = "rt-" + UUID.randomUUID();
        refreshTokens.put(token, account);
        return token;
    }

    /**
     * The carriers' sign-in service knows the phone number for the app: the token it gives for the
     * number (a SHA-256 of "appId:number", as its stand-in makes it) is exchanged for its user.
     */
    public AccountRoutes carrierLine(String appId, String phone) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((appId + ":" + phone).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Two lowercase hex digits per byte give a 64-character string, which oauth-onekey
            // compares exactly against the token it receives.
            hex.append(String.format("%02x", b));
        }
        // Registering the same app id and phone again produces the same key and only overwrites
        // it.
        carrierTokens.put(hex.toString(), phone);
        return this;
    }

    /** The uid the stand-in gives the account. */
    public static String uidOf(String account) {
        // Keeps the result between 100000 and 999999 for the account's hash; for example "a" gives
        // 100000 + 97 = 100097, the same value on every login.
        return String.valueOf(100000L + Math.abs(account.hashCode()) % 900000L);
    }

    /**
     * Each call makes a new state, access token and session id while the uid stays fixed per
     * account, and earlier sessions of the same account remain in the map and stay valid.
     */
    private JSONObject login(String account) throws Exception {
        String state = "st-" + UUID.randomUUID();
        JSONObject user = new JSONObject()
                .put("uid", uidOf(account))
                .put("state", state)
                .put("access_token", "at-" + UUID.randomUUID())
                .put("session_id", "ss-" + UUID.randomUUID())
                .put("account", account)
                .put("nick", account)
                .put("greeting", "Welcome back, " + account)
                .put("login_type", "4399");
        // Storing the user under its state is what lets oauth-prepare, oauth-check and
        // oauth-ticket find it later.
        sessions.put(state, user);
        return user;
    }

    /**
     * Wraps the user together with logged_in and authorized flags, both set to true.
     */
    private static StubServer.Answer user(JSONObject user) throws Exception {
        return StubServer.Answer.success(new JSONObject().put("user", user)
                .put("logged_in", true).put("authorized", true));
    }

    /**
     * Only accounts marked by needsCaptcha are checked; a wrong or empty code returns a verify
     * object with a fresh drawing and creates no session. For example, account "a" must send
     * "0097".
     */
    private StubServer.Answer loginWithCaptcha(String account, String captcha) throws Exception {
        if (captchaAccounts.contains(account) && !captchaOf(account).equals(captcha)) {
            return StubServer.Answer.success(new JSONObject().put("verify", new JSONObject()
                    .put("message", captcha.isEmpty() ? "Type the characters in the picture"
                            : "Wrong characters, try again")
                    .put("image", drawCaptcha(captchaOf(account)))));
        }
        // Reached for accounts without a captcha requirement or when the captcha matches.
        return user(login(account));
    }

    @Override
    public void addTo(StubServer server) {
        // Answers two label keys, the login window and quick login; any other key gets 404.
        server.on(API + "label-index.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                // The login window is served only after agreement(); without it this key falls
                // through to the 404.
                if ("sdk_login_window".equals(request.param("key")) && loginWindow != null) {
                    return StubServer.Answer.success(loginWindow);
                }
                if ("sdk_quick_login".equals(request.param("key"))) {
                    return StubServer.Answer.success(new JSONObject()
                            .put("service", "Log in with a text message").put("policy", "Log in with a 4399 account"));
                }
                return StubServer.Answer.error(404, "no label");
            }
        });
        // Registered on the full URL of another host and answers only the login pop-up key.
        server.on("https://m.4399api.com/openapiv2/label-index.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (!"sdk_login_popup".equals(request.param("key"))) {
                    return StubServer.Answer.error(404, "no label");
                }
                return StubServer.Answer.success(new JSONObject().put("title", "Log in first")
                        .put("content", "Log in to go on playing")
                        .put("buttons", new JSONArray().put(new JSONObject().put("name", "Log in").put("func", "login"))));
            }
        });
        server.on(API + "protocol-notice.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                if (protocol.equals(request.param("protocol"))) {
                    // An error code here means the client already holds the current protocol and
                    // nothing is shown.
                    return StubServer.Answer.error(404, "protocol accepted");
                }
                return StubServer.Answer.success(new JSONObject().put("title", "Protocol " + protocol)
                        .put("content", "The user protocol has changed")
                        .put("buttons", new JSONArray().put(new JSONObject().put("name", "Accept").put("func", "ok"))));
            }
        });
        server.on(API + "oauth-prepare.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                // A request without a client_id is refused before any page is offered.
                if (request.param("client_id").isEmpty()) {
                    return StubServer.Answer.error(403, "client id missing");
                }
                JSONObject result = new JSONObject().put("auth_url", WEB_LOGIN).put("agreement", "terms-1")
                        .put("alt_auth_url", WEB_LOGIN_ALT).put("alt_agreement", "terms-sms-1");
                // Reports the user as already logged in only when type is "login" and the sent
                // state names a stored session.
                JSONObject current = sessions.get(request.param("state"));
                if ("login".equals(request.param("type")) && current != null) {
                    result.put("logged_in", true).put("user", current);
                }
                return StubServer.Answer.success(result);
            }
        });
        server.on(API + "oauth-authurl.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                String authUrl = request.param("auth_url");
                // Accepts only the two pages that oauth-prepare offered, so a URL not on that list
                // is refused.
                if (!authUrl.equals(WEB_LOGIN) && !authUrl.equals(WEB_LOGIN_ALT)) {
                    return StubServer.Answer.error(400, "unknown login page");
                }
                // Each parameter is URL-encoded before it is appended, and redirect_uri always
                // points at CALLBACK, whatever the client asked for.
                return StubServer.Answer.success(new JSONObject().put("auth_url", authUrl
                        + "?client_id=" + URLEncoder.encode(request.param("client_id"), "UTF-8")
                        + "&device=" + URLEncoder.encode(request.param("device"), "UTF-8")
                        + "&agreement=" + URLEncoder.encode(request.param("agreement"), "UTF-8")
                        + "&redirect_uri=" + URLEncoder.encode(CALLBACK, "UTF-8")));
            }
        });
        server.on(CALLBACK, new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                String account = request.param("account");
                // The callback needs the account name; an empty one yields 401 and no session is
                // created.
                if (account.isEmpty()) {
                    return StubServer.Answer.error(401, "no account");
                }
                return loginWithCaptcha(account, request.param("captcha"));
            }
        });
        server.on(API + "oauth-check.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                JSONObject current = sessions.get(request.param("state"));
                // The session must exist and its uid and access token must both match the request;
                // any mismatch is reported as code 606.
                if (current == null || !current.getString("uid").equals(request.param("uid"))
                        || !current.getString("access_token").equals(request.param("access_token"))) {
                    return StubServer.Answer.error(606, "login expired");
                }
                return user(current);
            }
        });
        server.on(API + "oauth-onekey.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                // Only tokens registered by carrierLine are accepted, and they map back to the
                // phone number.
                String phone = carrierTokens.get(request.param("token"));
                if (phone == null) {
                    return StubServer.Answer.error(401, "carrier token refused");
                }
                // The phone number itself serves as the account, so the uid is uidOf(phone).
                JSONObject user = login(phone);
                String ticket = "tk-" + UUID.randomUUID();
                // Binds the ticket to the new session's state so oauth-ticket can find that user.
                tickets.put(ticket, user.getString("state"));
                return StubServer.Answer.success(new JSONObject().put("user", user).put("ticket", ticket));
            }
        });
        server.on(API + "oauth-ticket.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                // remove makes each ticket single-use; presenting it a second time finds no state
                // and is refused.
                String state = tickets.remove(request.param("ticket"));
                JSONObject current = state == null ? null : sessions.get(state);
                // The ticket must also be presented with the uid of the user it was issued for.
                if (current == null || !current.getString("uid").equals(request.param("uid"))) {
                    return StubServer.Answer.error(401, "ticket refused");
                }
                // This modifies the stored session object itself, so later oauth-check answers
                // also carry the new greeting.
                current.put("greeting", "Welcome, " + current.getString("account"));
                return user(current);
            }
        });
        server.on(API + "oauth-getinfobyrefresh.html", new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) throws Exception {
                // Looks the token up without removing it, so the same refresh token logs in again
                // on every call.
                String account = refreshTokens.get(request.param("refresh_token"));
                if (account == null) {
                    return StubServer.Answer.error(401, "refresh token refused");
                }
                // Refresh logins are still subject to the account's captcha requirement.
                return loginWithCaptcha(account, request.param("captcha"));
            }
        });
    }

    /** The digits as seven-segment bars on a white PNG, base64. */
    private static String drawCaptcha(String digits) throws Exception {
        // Entry d holds a seven-bit mask for digit d; bit s being set means bars[s] is drawn.
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        // Each bar is given as {x, y, width, height} inside one digit's cell.
        int[][] bars = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        // Allows 16 pixels per digit plus a 4-pixel margin; for example, four digits give a 68 by
        // 26 image.
        BufferedImage image = new BufferedImage(16 * digits.length() + 4, 26, BufferedImage.TYPE_INT_RGB);
        // A new TYPE_INT_RGB image starts out black, so it is painted white first.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            // Subtracting '0' turns the character '0' through '9' into an index into segments.
            int mask = segments[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) {
                    continue;
                }
                for (int x = 0; x < bars[s][2]; x++) {
                    for (int y = 0; y < bars[s][3]; y++) {
                        // Offsets the bar by a 4-pixel left margin, 16 pixels per preceding digit
                        // and a 2-pixel top margin, and paints it dark grey.
                        image.setRGB(4 + 16 * i + bars[s][0] + x, 2 + bars[s][1] + y, 0x333333);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The base64 text of the PNG becomes the "image" value in the verify answer.
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
