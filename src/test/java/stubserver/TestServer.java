package stubserver;

/** The server stand-in shared by the tests of one JVM, on the port the build chose. */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("api.port"), System.getProperty("stub.keystore"),
                    System.getProperty("stub.password"), "tank-app-secret");
        }
        return server;
    }
}
