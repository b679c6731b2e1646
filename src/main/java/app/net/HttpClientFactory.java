/*
 * Builds OkHttp clients that go through a given proxy, with 10-second connect and read timeouts.
 * It can also add a proxy authenticator. It also holds a shared JSON media type constant for
 * request bodies.
 */
package app.net;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import app.startup.ProxyAuthInterceptor;

import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

public abstract class HttpClientFactory {
    public static final MediaType jsonMediaType;

    static {
        // If parsing throws IllegalArgumentException, jsonMediaType is left null, so users of the
        // constant may get null.
        MediaType mediaType = null;
        try {
            mediaType = MediaType.get("application/json; charset=utf-8");
        }
        catch(IllegalArgumentException e) {
            // stays null when the type cannot be parsed
        }
        jsonMediaType = mediaType;
    }

    public static OkHttpClient createClient(Proxy proxy, ProxyAuthInterceptor proxyAuthInterceptor) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 10000 ms is 10 seconds for setting up the connection, and the same again for each read.
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.proxy(proxy);
        // Without an interceptor, the client has no proxy authenticator set here, so proxy
        // authentication challenges go unanswered.
        if(proxyAuthInterceptor != null) {
            builder.proxyAuthenticator(proxyAuthInterceptor);
        }

        return builder.build();
    }
}
