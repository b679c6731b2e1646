// Stand-in for OkHttp's OkHttpClient.Builder under the name the app uses: the settings HttpClient is built from.
package http;

import java.net.Proxy;

public final class ClientBuilder {
    /** Milliseconds; 0 means no timeout. */
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    public Proxy proxy;
    public Authenticator proxyAuthenticator;
    /** OkHttp's record of failed routes, dropped when the route settings change. */
    public Object routeDatabase;
}
