package app.core;

import java.io.Serializable;

/**
 * The receiver a callable reference holds when it is bound to no object; one shared value, so
 * references compare equal on it.
 */
public final class JdkConstants implements Serializable {
    public static final JdkConstants NO_RECEIVER = new JdkConstants();

    private JdkConstants() {
    }
}
