// Stand-in for the Firebase encoders API: where an ObjectEncoder adds named fields.
package encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldDescriptor descriptor, Object value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor descriptor, long value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor descriptor, int value) throws IOException;
}
