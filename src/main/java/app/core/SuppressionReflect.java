/*
 * Searches Throwable's public methods by reflection for an addSuppressed method taking exactly one
 * Throwable. The match is stored in addSuppressedMethod, or null when none matches, so callers
 * must check for null before invoking it.
 */
package app.core;

import java.lang.reflect.Method;

public abstract class SuppressionReflect {
    public static final Method addSuppressedMethod;

    static {
        Method method;
        Method[] methods = Throwable.class.getMethods();
        methods.getClass();
        int length = methods.length;

        // method gets a candidate only through the break. Finishing the loop without a match falls
        // through to the null assignment.
        search:
        {
            for (int i = 0; i < length; ++i) {
                Method candidate = methods[i];
                if (PhoneChecks.objectsEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] paramTypes = candidate.getParameterTypes();
                    paramTypes.getClass();
                    Object firstParam;
                    // A method with any other parameter count gets null as its first type, so it
                    // does not match Throwable.class.
                    if (paramTypes.length == 1) {
                        firstParam = paramTypes[0];
                    } else {
                        firstParam = null;
                    }

                    if (PhoneChecks.objectsEqual(firstParam, Throwable.class)) {
                        method = candidate;
                        break search;
                    }
                }
            }

            method = null;
        }

        addSuppressedMethod = method;
        int index = 0;

        // Scans for getSuppressed; the position found is not kept.
        for (int count = methods.length; index < count; ++index) {
            if (PhoneChecks.objectsEqual(methods[index].getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
