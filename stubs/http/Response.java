// Stand-in for OkHttp's Response under the name the app uses: the request that was answered and the body.
package http;

import androidx.appcompat.widget.w_2;

public final class Response {
    public final w_2 request;
    public final ResponseBody body;

    public Response(okhttp3.Response response) {
        this.request = new w_2(response.request());
        this.body = new ResponseBody(response.body());
    }
}
