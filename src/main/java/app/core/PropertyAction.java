package app.core;

import java.security.PrivilegedAction;

/**
 * Reads the line separator under the caller's privileges (TextCodec's start-up check).
 */
public final class PropertyAction implements PrivilegedAction {
    @Override
    public Object run() {
        return System.getProperty("line.separator");
    }
}
