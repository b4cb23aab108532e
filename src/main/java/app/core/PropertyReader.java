/*
 * Reads one named property inside a privileged action: mode 0 reads a java.security.Security
 * property, any other mode reads a system property, and run returns the string, or null when the
 * property is absent.
 */
package app.core;

import java.security.PrivilegedAction;
import java.security.Security;

public final class PropertyReader implements PrivilegedAction {
    public final byte mode;
    public final String key;

    public PropertyReader(String key, byte mode) {
        super();
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final Object run() {
        byte mode = this.mode;
        String key = this.key;
        Object value;
        switch (mode) {
            case 0:
                value = Security.getProperty(key);
                break;
            default:
                value = System.getProperty(key);
        }

        return value;
    }
}
