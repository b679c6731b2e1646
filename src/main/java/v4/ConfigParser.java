/*
 * Turns the config JSON into a ConfigResponse with one shared Gson; the result is typed as Object,
 * so callers cast it.
 */
package v4;

import com.google.gson.Gson;
import com.syrezo.com.model.ConfigResponse;

/** Reads the remote config; each field takes the JSON name its @SerializedName gives. */
public final class ConfigParser {
    private static final Gson GSON = new Gson();

    public Object parse(String json) {
        return GSON.fromJson(json, ConfigResponse.class);
    }
}
