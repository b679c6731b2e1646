package app.startup;

import androidx.appcompat.widget.w_2;

import http.Authenticator;
import http.RequestBuilder;
import http.Response;
import http.Route;

/** Adds the saved proxy credentials to requests the proxy refused. */
public final class ProxyAuthInterceptor implements Authenticator {
    public final String credentials;

    public ProxyAuthInterceptor(String credentials) {
        this.credentials = credentials;
    }

    @Override
    public final w_2 authenticate(Route route, Response response) {
        w_2 request = response.request;
        RequestBuilder requestBuilder = new RequestBuilder(request);
        requestBuilder.header("Proxy-Authorization", "Basic " + this.credentials);
        return requestBuilder.build();
    }
}
