package cn.m4399.operate.stub;

/**
 * Stand-in of the licence server behind the CDKEY gate (CdkeyActivator): cdkey-check.html. It
 * never activates a key: it refuses a request that lacks a parameter, and every other key as not
 * issued (a code other than 100, with its message).
 */
public final class CdkeyRoutes implements StubServer.Routes {
    public static final String URL = "https://sdk-api.example/openapi/cdkey-check.html";

    @Override
    public void addTo(StubServer server) {
        server.on(URL, new StubServer.Handler() {
            @Override
            public StubServer.Answer handle(StubServer.Request request) {
                for (String name : new String[]{"device", "cd_key", "time", "sign"}) {
                    if (request.param(name).isEmpty()) {
                        return StubServer.Answer.error(400, name + " missing");
                    }
                }
                return StubServer.Answer.error(101, "CDKEY " + request.param("cd_key") + " was not issued");
            }
        });
    }
}
