// Stand-in for OkHttp's OkHttpClient under the name the app uses; builds an okhttp3.OkHttpClient.
package http;

import java.util.concurrent.TimeUnit;

import androidx.appcompat.widget.w_2;

public final class HttpClient {
    public final okhttp3.OkHttpClient client;

    public HttpClient(ClientBuilder settings) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(settings.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(settings.readTimeout, TimeUnit.MILLISECONDS);
        if (settings.proxy != null) {
            builder.proxy(settings.proxy);
        }
        Authenticator authenticator = settings.proxyAuthenticator;
        if (authenticator != null) {
            builder.proxyAuthenticator((route, response) -> {
                w_2 next = authenticator.authenticate(new Route(route), new Response(response));
                return next == null ? null : next.request;
            });
        }
        this.client = builder.build();
    }
}
