// Stand-in for the Firebase encoders API: the fields a map entry is written as.
package entryfields;

import encoding.FieldDescriptor;

public final class MapEntryFields {
    public static final FieldDescriptor KEY_DESCRIPTOR = new FieldDescriptor("key");
    public static final FieldDescriptor VALUE_DESCRIPTOR = new FieldDescriptor("value");

    private MapEntryFields() {
    }
}
