// Stand-in for the Firebase encoders API (its ValueEncoderContext): where a ValueEncoder writes a scalar.
package encoding;

import java.io.IOException;

public interface ValueSink {
    ValueSink value(String value) throws IOException;

    ValueSink value(boolean value) throws IOException;
}
