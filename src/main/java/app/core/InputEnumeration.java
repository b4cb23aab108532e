package app.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the objects of an encoding as they are read; next is the one read ahead (null at
 * the end).
 */
public final class InputEnumeration implements Enumeration {
    public Asn1InputStream input;
    public Object next;

    public Object advance() {
        try {
            return input.readObject();
        } catch (IOException e) {
            throw new WrappedStateException("malformed ASN.1: " + e, e, (byte) 0);
        }
    }

    @Override
    public boolean hasMoreElements() {
        return next != null;
    }

    @Override
    public Object nextElement() {
        Object current = next;
        if (current == null) {
            throw new NoSuchElementException();
        }
        next = advance();
        return current;
    }
}
