package v4;

import app.json.JsonField;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrezo.com.model.ConfigResponse;

/** Reads the remote config; each field takes the JSON name its @JsonField gives. */
public final class ConfigParser {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JsonField name = field.getAnnotation(JsonField.class);
                return name != null ? name.value() : field.getName();
            })
            .create();

    public Object parse(String json) {
        return GSON.fromJson(json, ConfigResponse.class);
    }
}
