/*
 * Defers building a parsed object until it is asked for. It keeps a tag number, a length and the
 * parser, and each get or open call asks that parser to slice the object out again.
 */
package app.core;

import java.io.IOException;

public class DeferredValue implements ValueProvider, StreamOpener {
    public final int tagNumber;
    public final int length;
    public final DerStream parser;

    public DeferredValue(int tagNumber, int length, DerStream parser) {
        this.tagNumber = tagNumber;
        this.length = length;
        this.parser = parser;
    }

    @Override
    public final Asn1Object get() {
        try {
            return this.open();
        } catch (IOException exception) {
            // get may not throw checked exceptions, so an IOException from open is rethrown
            // unchecked with the same message.
            throw new WrappedStateException(exception.getMessage(), (byte) 0);
        }
    }

    @Override
    public Asn1Object open() throws IOException {
        return this.parser.slice(this.tagNumber, this.length);
    }
}
