/*
 * Linear search over object arrays that returns the first matching index or -1; contains and the
 * two-argument indexOf both pass through to the three-argument indexOf, which does all the work.
 */
package com.cydalin.common.util;

public class ArrayUtils {
    private static final Object[] EMPTY_ARRAY = new Object[0];

    public static int indexOf(Object[] array, Object objectToFind) {
        return indexOf(array, objectToFind, 0);
    }

    public static int indexOf(Object[] array, Object objectToFind, int startIndex) {
        if (array == null) {
            return -1;
        }
        // A negative start is clamped to 0, while a start at or past the end just finds nothing
        // and returns -1.
        if (startIndex < 0) {
            startIndex = 0;
        }
        int i = startIndex;
        if (objectToFind == null) {
            while (i < array.length) {
                if (array[i] == null) {
                    return i;
                }
                i++;
            }
        } else if (array.getClass().getComponentType().isInstance(objectToFind)) {
            while (i < array.length) {
                if (objectToFind.equals(array[i])) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object objectToFind) {
        return indexOf(array, objectToFind) != -1;
    }
}
