/*
 * Picks one of two object-encoding behaviours from an integer kind fixed at construction. Kind 1
 * writes a Map.Entry as two fields, its key and its value, into the ObjectEncoderContext it is
 * given. Any other kind rejects the value, and the error names the value's class.
 */
package app.json;

import entryfields.MapEntryFields;

import encoding.EncodingException;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

public final class EntryEncoder implements ObjectEncoder {
    public final int kind;

    public EntryEncoder(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object target) throws IOException {
        // Kind 1 is the only working branch; kind 0 and every other number end in an
        // EncodingException carrying the value's canonical class name.
        switch(this.kind) {
            case 0: {
                throw new EncodingException(("Couldn\'t find encoder for type " + value.getClass().getCanonicalName()));
            }
            case 1: {
                Map.Entry entry = ((Map.Entry)value);
                ObjectEncoderContext context = ((ObjectEncoderContext)target);
                // The key and the value are both passed on as plain objects, so the context picks
                // how to write each, including nested maps or arrays.
                context.add(MapEntryFields.KEY_DESCRIPTOR, entry.getKey());
                context.add(MapEntryFields.VALUE_DESCRIPTOR, entry.getValue());
                return;
            }
            default: {
                throw new EncodingException(("Couldn\'t find encoder for type " + value.getClass().getCanonicalName()));
            }
        }
    }
}
