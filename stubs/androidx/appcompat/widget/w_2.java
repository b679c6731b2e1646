// Stand-in for OkHttp's Request under the name the app uses: wraps an okhttp3.Request.
package androidx.appcompat.widget;

public final class w_2 {
    public final okhttp3.Request request;

    public w_2(okhttp3.Request request) {
        this.request = request;
    }
}
