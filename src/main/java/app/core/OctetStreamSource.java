/*
 * Combines ValueProvider and StreamOpener and adds getStream, which returns an InputStream.
 */
package app.core;

import java.io.InputStream;

public interface OctetStreamSource extends ValueProvider, StreamOpener {
    InputStream getStream();
}
