package app.net;

import http.ClientBuilder;
import http.HttpClient;
import http.MediaType;

import app.startup.ProxyAuthInterceptor;

import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import util.Durations;
import java.util.Objects;
import support.MediaTypes;

/**
 * jsonMediaType is null if the type string cannot be parsed, so users must allow for null.
 */
public abstract class HttpClientFactory {
    public static final MediaType jsonMediaType;

    static {
        Pattern pattern = MediaType.PATTERN;
        MediaType mediaType = null;
        try {
            mediaType = MediaTypes.toMediaType("application/json; charset=utf-8");
        }
        catch(IllegalArgumentException e) {
            // stays null when the type cannot be parsed
        }
        jsonMediaType = mediaType;
    }

    public static HttpClient createClient(Proxy proxy, ProxyAuthInterceptor proxyAuthInterceptor) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        ClientBuilder builder = new ClientBuilder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Objects.requireNonNull(unit, "unit");
        // Both timeouts are 10000 ms, that is 10 seconds.
        builder.connectTimeout = Durations.toMillis(10000L, unit);
        builder.readTimeout = Durations.toMillis(10000L, unit);
        // routeDatabase is cleared whenever the proxy differs from the builder's current one.
        if(!Objects.equals(proxy, builder.proxy)) {
            builder.routeDatabase = null;
        }

        builder.proxy = proxy;
        // A null interceptor leaves the builder's own proxyAuthenticator in place.
        if(proxyAuthInterceptor != null) {
            if(!Objects.equals(proxyAuthInterceptor, builder.proxyAuthenticator)) {
                builder.routeDatabase = null;
            }

            builder.proxyAuthenticator = proxyAuthInterceptor;
        }

        return new HttpClient(builder);
    }
}
