/*
 * Single-method source that opens and returns an Asn1Object, possibly throwing IOException.
 */
package app.core;

import java.io.IOException;

public interface StreamOpener {
    Asn1Object open() throws IOException;
}
