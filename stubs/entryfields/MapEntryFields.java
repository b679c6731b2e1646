// Stand-in for the Firebase encoders API: the fields a map entry is written as.
package entryfields;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import encoding.FieldDescriptor;

public final class MapEntryFields {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final FieldDescriptor KEY_DESCRIPTOR = new FieldDescriptor("key");
    public static final FieldDescriptor VALUE_DESCRIPTOR = new FieldDescriptor("value");

    private MapEntryFields() {
    }
}
