/*
 * Static array helpers, several of which answer empty or out-of-range input with null, false or a
 * shared empty list rather than an exception. Byte slicing and single-element lists go through the
 * PhoneChecks parent class.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtils extends PhoneChecks {

    /**
     * Linear scan that stops at the first match. For {3, 5}, the value 5 stops at index 1 and
     * gives true. The value 4 runs off the end, sets -1 and gives false, as does any empty array.
     */
    public static boolean indexOfOrNeg(int[] array, int value) {
        int index = 0;
        int length = array.length;
        while (true) {
            if (index >= length) {
                index = -1;
                break;
            } else if (value == array[index]) {
                break;
            } else {
                index++;
            }
        }
        return index >= 0;
    }

    /**
     * Copies source[startIndex, endIndex) into destination from destinationOffset. If endIndex is
     * below startIndex the length is negative, and arraycopy throws.
     */
    public static void copyRange(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static byte[] sliceBytes(byte[] bytes, int fromIndex, int toIndex) {
        PhoneChecks.checkToIndex(toIndex, bytes.length);
        byte[] copyOfRange = Arrays.copyOfRange(bytes, fromIndex, toIndex);
        return copyOfRange;
    }

    public static Double getOrNull(double[] values, int index) {
        if (index < 0 || index >= values.length) {
            return null;
        }
        return values[index];
    }

    /**
     * Returns null for an empty array and values[0] for a single element. For {2, 9, 4} the
     * running maximum goes 2, 9, 9 and is returned at the last index.
     */
    public static Integer maxOrNull(int[] values) {
        if (values.length == 0) {
            return null;
        }
        int result = values[0];
        int lastIndex = values.length - 1;
        if (1 <= lastIndex) {
            for (int index = 1; index < values.length; index++) {
                int max = Math.max(result, values[index]);
                if (index == lastIndex) {
                    return max;
                }
                result = max;
            }
        }
        return result;
    }

    public static byte[] concatBytes(byte[] firstBytes, byte[] secondBytes) {
        int firstLength = firstBytes.length;
        int secondLength = secondBytes.length;
        byte[] result = Arrays.copyOf(firstBytes, firstLength + secondLength);
        System.arraycopy(secondBytes, 0, result, firstLength, secondLength);
        return result;
    }

    /**
     * Zero elements give the shared EmptyList.EMPTY, and one element goes to
     * PhoneChecks.singletonList. Only two or more build a new ArrayList.
     */
    public static List asList(Object[] objects) {
        int length = objects.length;
        if (length == 0) {
            return EmptyList.EMPTY;
        }
        if (length != 1) {
            return new ArrayList(new ArrayCollection(objects, false));
        }
        return PhoneChecks.singletonList(objects[0]);
    }
}
