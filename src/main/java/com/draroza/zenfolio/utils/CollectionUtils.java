/*
 * Static helpers that convert between boxed collections and primitive or String arrays, plus
 * null-tolerant emptiness and size checks. Each method stands alone and none keeps state, but they
 * treat null input differently, as noted on each.
 */
package com.draroza.zenfolio.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * The source must be non-null and hold no null element, since unboxing a null Long throws;
     * elements keep the collection's iteration order.
     */
    public static long[] toLongArray(Collection<Long> source) {
        long[] array = new long[source.size()];
        int i = 0;
        for (Long l : source) {
            array[i++] = l;
        }
        return array;
    }

    /**
     * This always returns a new mutable list. A null array throws when the loop reads it, unlike
     * toIntList.
     */
    public static List<Long> toLongList(long[] ids) {
        List<Long> result = new ArrayList<Long>();
        for (long id : ids) {
            result.add(id);
        }
        return result;
    }

    /**
     * A null collection yields null rather than an empty array, while a null element still throws
     * on unboxing.
     */
    public static int[] toIntArray(Collection<Integer> source) {
        if (source != null) {
            int[] array = new int[source.size()];
            int i = 0;
            for (Integer integer : source) {
                array[i++] = integer;
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * References are copied in iteration order, so null elements pass through as nulls.
     */
    public static String[] toStringArray(Collection<String> source) {
        if (source != null) {
            String[] array = new String[source.size()];
            int i = 0;
            for (String str : source) {
                array[i++] = str;
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * A null array gives an empty list, never null.
     */
    public static List<Integer> toIntList(int[] ids) {
        List<Integer> result = new ArrayList<Integer>();
        if (ids != null) {
            for (int id : ids) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Null counts as empty, so callers need no separate null check; the Map and array overloads
     * below follow the same rule.
     */
    public static <T> boolean isEmpty(Collection<T> coll) {
        return coll == null || coll.isEmpty();
    }

    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return map == null || map.isEmpty();
    }

    public static <T> int getCount(Collection<T> coll) {
        return (null == coll) ? 0 : coll.size();
    }

    public static <T> boolean isEmpty(T[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * As with toIntArray, null in gives null out, and a null Boolean element throws on unboxing.
     */
    public static boolean[] toBooleanArray(Collection<Boolean> collection) {
        if (collection != null) {
            boolean[] result = new boolean[collection.size()];
            int i = 0;
            for (Boolean b : collection) {
                result[i++] = b;
            }
            return result;
        } else {
            return null;
        }
    }

}
