// Stand-in for OkHttp's Authenticator under the name the app uses: answers a 407 or 401 with a new request.
package http;

import androidx.appcompat.widget.w_2;

public interface Authenticator {
    /** The request to try again, or null to give up. */
    w_2 authenticate(Route route, Response response);
}
