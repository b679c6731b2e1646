// Stand-in for the Firebase encoders API: writes a value's fields into an ObjectEncoderContext.
package encoding;

import java.io.IOException;

public interface ObjectEncoder {
    void encode(Object value, Object context) throws IOException;
}
