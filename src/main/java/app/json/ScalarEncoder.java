/*
 * Writes a scalar into a ValueSink, choosing the type by the kind fixed at construction: kind 0
 * writes a String, and every other kind writes a Boolean.
 */
package app.json;

import encoding.ValueEncoder;
import encoding.ValueSink;

import java.io.IOException;

public final class ScalarEncoder implements ValueEncoder {
    public final int kind;

    public ScalarEncoder(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object sink) throws IOException {
        switch(this.kind) {
            case 0: {
                String text = ((String)value);
                ((ValueSink)sink).value(text);
                return;
            }
            default: {
                // The Boolean is unboxed when passed to the sink's value(boolean) method.
                Boolean flag = ((Boolean)value);
                ((ValueSink)sink).value(flag);
            }
        }
    }
}
