package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * A BIT STRING or OCTET STRING read as a stream; getCode is the pad-bit count of a bit string
 * (0 for octets).
 */
public interface StreamSource extends ValueProvider {
    InputStream openStream() throws IOException;

    int getCode();
}
