/*
 * Small list helpers plus two throwers for count and index overflow, relying on PhoneChecks for
 * the one-element case.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class CollectionUtilsKt extends PhoneChecks {
    public static final IntRange indices(Collection collection) {
        // getClass forces a NullPointerException on a null collection; an empty collection yields
        // the range 0 to -1.
        collection.getClass();
        return new IntRange(0, collection.size() - 1, 1);
    }

    public static final List listOf(Object... elements) {
        if (elements.length <= 0) {
            return EmptyList.INSTANCE;
        }
        // Arrays.asList is fixed-size and backed by the varargs array, so writes through the list
        // show in that array.
        return Arrays.asList(elements);
    }

    public static final ArrayList listOfNotNull(Object... elements) {
        ArrayList destination = new ArrayList<>();
        for (Object it : elements) {
            if (it != null) {
                destination.add(it);
            }
        }
        return destination;
    }

    public static final List singleOrEmptyList(List build) {
        int size = build.size();
        if (size == 0) {
            return EmptyList.INSTANCE;
        }
        // With two or more elements the argument itself is returned, not a copy.
        if (size != 1) {
            return build;
        }
        return PhoneChecks.singletonList(build.get(0));
    }

    public static final void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
