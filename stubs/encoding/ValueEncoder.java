// Stand-in for the Firebase encoders API: writes a value as one scalar into a ValueSink.
package encoding;

import java.io.IOException;

public interface ValueEncoder {
    void encode(Object value, Object sink) throws IOException;
}
