package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * List and iterable helpers with Kotlin's collection semantics (joinToString, first/last, take,
 * sorting, numeric max/min/average). It extends CollectionCopy, so listOf, listOfNotNull, indices,
 * singletonList and collectionSizeOrDefault of the chain above are reachable under this name.
 */
public abstract class ListUtils extends CollectionCopy {
    /**
     * Joins the elements with the separator, each mapped by the transformer when there is one.
     * The int is the compiled default-argument mask: bit 1 means the separator was not given
     * (", "), bit 32 means no transformer.
     */
    public static String joinToString(Iterable items, CharSequence separator, Transformer transform, int mask) {
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            if (++count > 1) {
                sb.append(separator);
            }
            appendElement(sb, item, transform);
        }
        return sb.toString();
    }

    /** Appends one element as Kotlin's joinToString does: transformed, as text, or as toString. */
    static void appendElement(StringBuilder sb, Object item, Transformer transform) {
        if (transform != null) {
            sb.append((CharSequence) transform.apply2(item));
        } else if (item == null || item instanceof CharSequence) {
            sb.append((CharSequence) item);
        } else if (item instanceof Character) {
            sb.append(((Character) item).charValue());
        } else {
            sb.append(item.toString());
        }
    }

    public static <T> T first(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static <T> T last(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T lastOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> T getOrNull(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** The first n elements, as a new list. */
    public static <T> List<T> take(Iterable<T> items, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList<T> result = new ArrayList<>();
        if (n == 0) {
            return result;
        }
        for (T item : items) {
            result.add(item);
            if (result.size() == n) {
                break;
            }
        }
        return result;
    }

    /** The last n elements, as a new list. */
    public static <T> List<T> takeLast(List<T> list, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        int size = list.size();
        return new ArrayList<>(list.subList(Math.max(0, size - n), size));
    }

    /** A new list of the collection followed by the other's elements. */
    public static ArrayList plus(Collection first, Iterable other) {
        ArrayList result = new ArrayList(first);
        copyInto(other, result);
        return result;
    }

    /** A new list of the collection followed by one element. */
    public static ArrayList plus(Collection first, Object element) {
        ArrayList result = new ArrayList(first.size() + 1);
        result.addAll(first);
        result.add(element);
        return result;
    }

    /** A new list in natural order. */
    public static List sorted(Iterable items) {
        ArrayList result = toMutableList(items);
        Collections.sort(result);
        return result;
    }

    public static List sorted(Iterable items, Comparator comparator) {
        return sortedWith(items, comparator);
    }

    /** A new list in the comparator's order (stable). */
    public static List sortedWith(Iterable items, Comparator comparator) {
        ArrayList result = toMutableList(items);
        Collections.sort(result, comparator);
        return result;
    }

    public static List toList(Iterable items) {
        return toMutableList(items);
    }

    public static ArrayList toMutableList(Iterable items) {
        ArrayList result = new ArrayList(collectionSizeOrDefault(items, 10));
        copyInto(items, result);
        return result;
    }

    /** A new set keeping first-seen order. */
    public static Set toSet(Iterable items) {
        LinkedHashSet result = new LinkedHashSet();
        copyInto(items, result);
        return result;
    }

    public static ArrayList filterNotNull(Iterable items) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /** The mean of the numbers; NaN for none. */
    public static double average(Iterable numbers) {
        double sum = 0.0;
        int count = 0;
        for (Object n : numbers) {
            sum += ((Number) n).doubleValue();
            count++;
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    /** The largest number as a double, or null for none; NaN wins as in Kotlin. */
    public static Double maxOrNull(Iterable numbers) {
        Iterator it = numbers.iterator();
        if (!it.hasNext()) {
            return null;
        }
        double max = ((Number) it.next()).doubleValue();
        while (it.hasNext()) {
            max = Math.max(max, ((Number) it.next()).doubleValue());
        }
        return max;
    }

    public static Double minimumOrNull(Iterable numbers) {
        Iterator it = numbers.iterator();
        if (!it.hasNext()) {
            return null;
        }
        double min = ((Number) it.next()).doubleValue();
        while (it.hasNext()) {
            min = Math.min(min, ((Number) it.next()).doubleValue());
        }
        return min;
    }

    /** The largest element by value, or null for none. */
    public static Number maxValue(Iterable numbers) {
        Number max = null;
        for (Object n : numbers) {
            Number value = (Number) n;
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    public static byte[] toByteArray(Collection bytes) {
        byte[] result = new byte[bytes.size()];
        int i = 0;
        for (Object b : bytes) {
            result[i++] = ((Byte) b).byteValue();
        }
        return result;
    }
}
