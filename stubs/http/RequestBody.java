// Stand-in for OkHttp's RequestBody under the name the app uses; hands on to okhttp3.RequestBody.
package http;

public final class RequestBody {
    public final okhttp3.RequestBody body;

    private RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    /** A null type sends the text without a Content-Type. */
    public static RequestBody create(String content, MediaType type) {
        return new RequestBody(okhttp3.RequestBody.create(content, type == null ? null : type.type));
    }
}
