package app.core;

import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Map;

// Reads a property through privileged actions, consulting per-thread overrides between the two lookups.
public abstract class PropertyLookup {
    /**
     * Per-thread map of overrides; a thread that never set one gets null and skips straight to the
     * second privileged read.
     */
    public static final ThreadLocal threadOverrides = new ThreadLocal();

    public static String readProperty(String key) {
        String got;
        // Lookup order is privileged reader mode 0, then the calling thread's override, then
        // reader mode 1; the first non-null result wins.
        got = (String) AccessController.doPrivileged(new PropertyReader(key, (byte) 0));
        if (got != null) {
            return got;
        }
        Map threadMap = (Map) threadOverrides.get();
        if (threadMap != null && (got = (String) threadMap.get(key)) != null) {
            return got;
        }
        return (String) AccessController.doPrivileged(new PropertyReader(key, (byte) 1));
    }

    public static boolean isTrueProperty(String key) {
        try {
            String got = readProperty(key);
            // Accepts only the four letters of "true" in any mix of case, so "TRUE" passes while "
            // true", "yes" or null return false, as does a denied access check.
            if (got != null && got.length() == 4) {
                if (got.charAt(0) != 't' && got.charAt(0) != 'T') {
                    return false;
                }
                if (got.charAt(1) != 'r' && got.charAt(1) != 'R') {
                    return false;
                }
                if (got.charAt(2) != 'u' && got.charAt(2) != 'U') {
                    return false;
                }
                return got.charAt(3) == 'e' || got.charAt(3) == 'E';
            }
            return false;
        } catch (AccessControlException ignored) {
            return false;
        }
    }
}
