/*
 * Streams objects to JSON through an Android JsonWriter by picking a writing rule for each value's
 * runtime type. encodeValue is the dispatcher: it handles null, numbers, arrays, collections,
 * string-keyed maps and enums itself. Other types go to a registered object encoder, a registered
 * value encoder, or the fallback encoder. Those encoders call back into the add and value methods
 * here, which write named fields or bare values into the same writer. Object encoders and the
 * fallback run between beginObject and endObject, so they must only add fields.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import encoding.EncodingException;
import encoding.FieldDescriptor;
import encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;
import encoding.ValueEncoder;
import encoding.ValueSink;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonObjectWriter implements ObjectEncoderContext, ValueSink {
    /**
     * Checked before most writes; when it is false, checkActive throws instead of letting the
     * write reach the JsonWriter.
     */
    public boolean active;
    /**
     * Keyed by exact runtime class, because lookups use value.getClass(), so a subclass of a
     * registered type does not match its parent's encoder.
     */
    public final Map objectEncoders;
    public final Map valueEncoders;
    /**
     * When true, encodeField drops a null field entirely, leaving out both its name and its value.
     */
    public final boolean ignoreNullValues;
    public final JsonWriter writer;
    public final ObjectEncoder fallbackEncoder;

    public JsonObjectWriter(BufferedWriter writer, HashMap objectEncoders, HashMap valueEncoders, EntryEncoder fallbackEncoder, boolean ignoreNullValues) {
        super();
        this.active = true;
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, Object value) throws IOException {
        // Object fields follow the null-skipping rule in encodeField; the long and int overloads
        // below always write their field.
        return this.encodeField(value, descriptor.name);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, long value) throws IOException {
        String name = descriptor.name;
        this.checkActive();
        this.writer.name(name);
        this.checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor descriptor, int value) throws IOException {
        String name = descriptor.name;
        this.checkActive();
        this.writer.name(name);
        this.checkActive();
        // The int is widened to long because JsonWriter has no int overload; the JSON text is the
        // same, for example 7 stays 7.
        this.writer.value(((long)value));
        return this;
    }

    @Override
    public final ValueSink value(boolean value) throws IOException {
        this.checkActive();
        this.writer.value(value);
        return this;
    }

    /**
     * Checks run in a fixed order, and the first match wins: null, Number, arrays, Collection,
     * Map, object encoder, value encoder, Enum, then fallback. Because Number comes first, a type
     * that extends Number never reaches a registered encoder.
     */
    public final JsonObjectWriter encodeValue(Object value) throws IOException {
        JsonWriter jsonWriter = this.writer;
        if(value == null) {
            jsonWriter.nullValue();
            return this;
        }

        if((value instanceof Number)) {
            jsonWriter.value(((Number)value));
            return this;
        }

        if(value.getClass().isArray()) {
            // A byte array becomes one Base64 string, not a JSON array; NO_WRAP keeps line breaks
            // out of the string.
            if((value instanceof byte[])) {
                byte[] bytes = (byte[])value;
                this.checkActive();
                jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
                return this;
            }

            jsonWriter.beginArray();
            int length;
            int index = 0;
            if((value instanceof int[])) {
                int[] ints = ((int[])value);
                length = ints.length;
                while(index < length) {
                    jsonWriter.value(((long)ints[index]));
                    ++index;
                }
            }
            else if((value instanceof long[])) {
                long[] longs = ((long[])value);
                length = longs.length;
                while(index < length) {
                    long item = longs[index];
                    this.checkActive();
                    jsonWriter.value(item);
                    ++index;
                }
            }
            else if((value instanceof double[])) {
                double[] doubles = ((double[])value);
                length = doubles.length;
                while(index < length) {
                    jsonWriter.value(doubles[index]);
                    ++index;
                }
            }
            else if((value instanceof boolean[])) {
                boolean[] booleans = ((boolean[])value);
                length = booleans.length;
                while(index < length) {
                    jsonWriter.value(booleans[index]);
                    ++index;
                }
            }
            else if((value instanceof Number[])) {
                Number[] numbers = ((Number[])value);
                length = numbers.length;
                while(index < length) {
                    this.encodeValue(numbers[index]);
                    ++index;
                }
            }
            else {
                Object[] objects = ((Object[])value);
                length = objects.length;
                while(index < length) {
                    this.encodeValue(objects[index]);
                    ++index;
                }
            }

            jsonWriter.endArray();
            return this;
        }

        if((value instanceof Collection)) {
            jsonWriter.beginArray();
            for(Object item : (Collection)value) {
                this.encodeValue(item);
            }

            jsonWriter.endArray();
            return this;
        }

        if((value instanceof Map)) {
            jsonWriter.beginObject();
            // Each entry becomes one field through encodeField, so the null-skipping rule applies
            // to map values too.
            for(Map.Entry entry : (Set<Map.Entry>)((Map)value).entrySet()) {
                Object key = entry.getKey();
                try {
                    String name = (String)key;
                    this.encodeField(entry.getValue(), name);
                }
                catch(ClassCastException e) {
                    // A key that is not a String makes the cast fail, and this error reports the
                    // key and its class. For example, a key of Integer 5 reports 5 and
                    // java.lang.Integer.
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), ((Throwable)e));
                }
            }

            jsonWriter.endObject();
            return this;
        }

        Object encoder = this.objectEncoders.get(value.getClass());
        if(encoder != null) {
            jsonWriter.beginObject();
            ((ObjectEncoder)encoder).encode(value, this);
            jsonWriter.endObject();
            return this;
        }

        encoder = this.valueEncoders.get(value.getClass());
        if(encoder != null) {
            ((ValueEncoder)encoder).encode(value, ((ValueSink)this));
            return this;
        }

        if((value instanceof Enum)) {
            // An enum is written as its constant name, not its ordinal.
            String name = ((Enum)value).name();
            this.checkActive();
            jsonWriter.value(name);
            return this;
        }

        // Reached only for types none of the earlier checks matched; the fallback's output is
        // wrapped in an object like a registered object encoder's.
        jsonWriter.beginObject();
        this.fallbackEncoder.encode(value, this);
        jsonWriter.endObject();
        return this;
    }

    @Override
    public final ValueSink value(String value) throws IOException {
        this.checkActive();
        this.writer.value(value);
        return this;
    }

    /**
     * With skipping on, a null value returns before the name is written, so no dangling key
     * appears. With skipping off, the name is always written, followed by either a JSON null or
     * the encoded value.
     */
    public final JsonObjectWriter encodeField(Object value, String name) throws IOException {
        boolean skipNulls = this.ignoreNullValues;
        JsonWriter jsonWriter = this.writer;
        if(skipNulls) {
            if(value == null) {
                return this;
            }

            this.checkActive();
            jsonWriter.name(name);
            return this.encodeValue(value);
        }

        this.checkActive();
        jsonWriter.name(name);
        if(value == null) {
            jsonWriter.nullValue();
            return this;
        }

        return this.encodeValue(value);
    }

    public final void checkActive() {
        if(!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
