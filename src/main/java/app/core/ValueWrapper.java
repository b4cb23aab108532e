/*
 * Wraps one value with equality that needs the exact same class and equal values; hashCode hashes
 * the value with a null second element, so equal wrappers hash alike.
 */
package app.core;

import java.util.Objects;

public final class ValueWrapper {

    public final Object value;

    public ValueWrapper(Object obj) {
        this.value = obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null) {
                Class<?> clazz = obj.getClass();
                return getClass() == clazz && this.value.equals(((ValueWrapper) obj).value);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.value, null);
    }


}
