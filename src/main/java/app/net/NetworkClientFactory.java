/*
 * Returns a new OkHttpConnector on every call, so no client instance is shared.
 */
package app.net;

public class NetworkClientFactory {

    public static HttpConnector createClient() {
        return new OkHttpConnector();
    }

}
