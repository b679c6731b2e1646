// Stand-in for OkHttp's media type parser under the name the app uses; hands on to okhttp3.MediaType.get.
package support;

import http.MediaType;

public final class MediaTypes {
    private MediaTypes() {
    }

    /** Throws IllegalArgumentException when the text is not a media type. */
    public static MediaType toMediaType(String text) {
        return new MediaType(okhttp3.MediaType.get(text));
    }
}
