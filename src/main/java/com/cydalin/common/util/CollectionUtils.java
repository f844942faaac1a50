package com.cydalin.common.util;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks and look-ups on collections.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    /**
     * Index of the first element that is item (equal to it) or a reference (such as a
     * WeakReference) holding it; -1 when absent or the list is null.
     */
    public static int indexOf(List<?> list, Object item) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object e = unwrap(list.get(i));
            if (e == item || (e != null && e.equals(item))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like indexOf, but matches item itself only (same object), never an equal one.
     */
    public static int indexOfReference(List<?> list, Object item) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (unwrap(list.get(i)) == item) {
                return i;
            }
        }
        return -1;
    }

    private static Object unwrap(Object e) {
        return e instanceof Reference ? ((Reference<?>) e).get() : e;
    }
}
