// Stand-in for OkHttp's Route under the name the app uses: wraps an okhttp3.Route.
package http;

public final class Route {
    public final okhttp3.Route route;

    public Route(okhttp3.Route route) {
        this.route = route;
    }
}
