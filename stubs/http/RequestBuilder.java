// Stand-in for OkHttp's Request.Builder under the name the app uses; hands on to okhttp3.Request.Builder.
package http;

import androidx.appcompat.widget.w_2;

public final class RequestBuilder {
    private final okhttp3.Request.Builder builder;

    public RequestBuilder() {
        this.builder = new okhttp3.Request.Builder();
    }

    public RequestBuilder(w_2 request) {
        this.builder = request.request.newBuilder();
    }

    public RequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public RequestBuilder method(String method, RequestBody body) {
        builder.method(method, body == null ? null : body.body);
        return this;
    }

    public RequestBuilder header(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public w_2 build() {
        return new w_2(builder.build());
    }
}
