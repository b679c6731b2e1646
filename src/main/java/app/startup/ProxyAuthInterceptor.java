/*
 * OkHttp authenticator answering a proxy's authentication challenge by copying the refused request
 * and adding a Basic Proxy-Authorization header built from the stored credentials text, used as
 * given.
 */
package app.startup;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/** Adds the saved proxy credentials to requests the proxy refused. */
public final class ProxyAuthInterceptor implements Authenticator {
    public final String credentials;

    public ProxyAuthInterceptor(String credentials) {
        this.credentials = credentials;
    }

    @Override
    public final Request authenticate(Route route, Response response) {
        Request request = response.request();
        Request.Builder requestBuilder = request.newBuilder();
        // Setting the header replaces any earlier value, and since a request is always returned,
        // OkHttp keeps retrying with the same credentials.
        requestBuilder.header("Proxy-Authorization", "Basic " + this.credentials);
        return requestBuilder.build();
    }
}
