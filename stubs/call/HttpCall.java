// Stand-in for OkHttp's RealCall under the name the app uses; hands on to okhttp3.Call.
package call;

import java.io.IOException;

import androidx.appcompat.widget.w_2;
import http.HttpClient;
import http.Response;

public final class HttpCall {
    private final HttpClient client;
    private final w_2 request;

    /** forWebSocket is kept for the caller's form; plain calls pass false. */
    public HttpCall(HttpClient client, w_2 request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
    }

    public Response execute() throws IOException {
        return new Response(client.client.newCall(request.request).execute());
    }
}
