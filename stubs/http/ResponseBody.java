// Stand-in for OkHttp's ResponseBody under the name the app uses; hands on to okhttp3.ResponseBody.
package http;

import java.io.IOException;

public final class ResponseBody {
    private final okhttp3.ResponseBody body;

    public ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** Reads the whole body as text and closes it. */
    public String string() throws IOException {
        return body == null ? "" : body.string();
    }
}
