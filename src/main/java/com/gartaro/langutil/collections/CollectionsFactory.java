package com.gartaro.langutil.collections;

import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory methods for the JDK collections, so callers need not repeat type arguments, and helpers
 * that build, transform and filter collections with a {@link UnaryFunction} or
 * {@link UnaryPredicate}.
 */
public final class CollectionsFactory
{
    /** The load factor of every hash map and set made here (the JDK default). */
    private static final float LOAD_FACTOR = 0.75f;

    private CollectionsFactory()
    {
    }

    // ---------------------------------------------------------------- lists

    public static <T> ArrayList<T> newArrayList()
    {
        return new ArrayList<T>();
    }

    public static <T> ArrayList<T> newArrayList(int initialCapacity)
    {
        return new ArrayList<T>(initialCapacity);
    }

    public static <T> ArrayList<T> newArrayList(Collection<? extends T> elements)
    {
        return new ArrayList<T>(elements);
    }

    public static <T> LinkedList<T> newLinkedList()
    {
        return new LinkedList<T>();
    }

    /**
     * The remaining elements of an iterator, in order, as a new list.
     */
    public static <T> List<T> buildList(Iterator<? extends T> elements)
    {
        // Consumes the iterator; it is exhausted afterwards.
        List<T> list = new ArrayList<T>();
        while (elements.hasNext())
            list.add(elements.next());
        return list;
    }

    // ---------------------------------------------------------------- maps

    public static <K, V> HashMap<K, V> newHashMap()
    {
        return new HashMap<K, V>();
    }

    public static <K, V> HashMap<K, V> newHashMap(int initialCapacity)
    {
        return new HashMap<K, V>(initialCapacity);
    }

    public static <K, V> HashMap<K, V> newHashMap(Map<? extends K, ? extends V> entries)
    {
        return new HashMap<K, V>(entries);
    }

    /**
     * A hash map that can take expectedSize entries without rehashing.
     */
    public static <K, V> HashMap<K, V> newHashMapToFit(int expectedSize)
    {
        return new HashMap<K, V>(hashMapRequiredCapacity(expectedSize));
    }

    /**
     * The initial capacity a hash map or set needs to hold size entries without rehashing.
     */
    public static int hashMapRequiredCapacity(int size)
    {
        // Dividing by the load factor keeps size under the resize threshold; +1 covers the
        // fraction the cast drops. Example: size 12 gives 17, which HashMap rounds to a table of
        // 32 with threshold 24. Size 0 gives 1.
        return (int) (size / LOAD_FACTOR) + 1;
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap()
    {
        return new LinkedHashMap<K, V>();
    }

    public static <K, V> TreeMap<K, V> newTreeMap()
    {
        return new TreeMap<K, V>();
    }

    public static <K, V> TreeMap<K, V> newTreeMap(Comparator<? super K> comparator)
    {
        return new TreeMap<K, V>(comparator);
    }

    /**
     * A tree map holding the entries of map; a sorted map keeps its ordering.
     */
    public static <K, V> TreeMap<K, V> newTreeMap(Map<K, ? extends V> entries)
    {
        // Overloads are picked by static type, so the cast is needed to reach the constructor that
        // keeps a sorted map's comparator. TreeMap(Map) would fall back to natural ordering.
        if (entries instanceof SortedMap)
        {
            @SuppressWarnings("unchecked")
            SortedMap<K, V> sorted = (SortedMap<K, V>) entries;
            return new TreeMap<K, V>(sorted);
        }
        return new TreeMap<K, V>(entries);
    }

    public static <K, V> ConcurrentHashMap<K, V> newConcurrentHashMap()
    {
        return new ConcurrentHashMap<K, V>();
    }

    /**
     * A concurrent hash map sized for the given number of concurrently updating threads.
     */
    public static <K, V> ConcurrentHashMap<K, V> newConcurrentHashMapWithConcurrency(int concurrencyLevel)
    {
        // 16 is the JDK's default initial capacity; only the concurrency level differs from the
        // plain constructor.
        return new ConcurrentHashMap<K, V>(16, LOAD_FACTOR, concurrencyLevel);
    }

    /**
     * A map that records its changes over base and leaves base untouched.
     */
    public static <K, V> DeltaMap<K, V> newDeltaMap(Map<K, V> base)
    {
        return new DeltaMap<K, V>(base);
    }

    /**
     * The map with keys and values swapped; of several keys with the same value, the last one
     * iterated wins.
     */
    public static <K, V> Map<V, K> reverseMap(Map<K, V> map)
    {
        // Sized for the case where all values are distinct; duplicate values leave fewer entries.
        // A null value becomes a null key, which HashMap accepts.
        Map<V, K> reversed = newHashMapToFit(map.size());
        for (Map.Entry<K, V> entry : map.entrySet())
            reversed.put(entry.getValue(), entry.getKey());
        return reversed;
    }

    /**
     * A map of each element keyed by function(element); of elements with the same key, the last
     * one wins.
     */
    public static <K, V, E extends Throwable> Map<K, V> buildMap(Collection<? extends V> elements,
        UnaryFunction<? super V, ? extends K, E> keyFunction) throws E
    {
        // An exception from the key function propagates as E with the partly built map dropped. A
        // null key is accepted by HashMap.
        Map<K, V> map = newHashMapToFit(elements.size());
        for (V element : elements)
            map.put(keyFunction.execute(element), element);
        return map;
    }

    /**
     * A map of each pair's second member keyed by its first member.
     */
    public static <K, V> Map<K, V> buildMap(Collection<? extends Pair<? extends K, ? extends V>> pairs)
    {
        Map<K, V> map = newHashMapToFit(pairs.size());
        for (Pair<? extends K, ? extends V> pair : pairs)
            map.put(pair.getFirst(), pair.getSecond());
        return map;
    }

    /**
     * The elements grouped by function(element), each group keeping the elements' order.
     */
    public static <K, V, E extends Throwable> Map<K, List<V>> buildMapOfLists(Collection<? extends V> elements,
        UnaryFunction<? super V, ? extends K, E> keyFunction) throws E
    {
        return buildMapOfLists(elements, keyFunction, new HashMap<K, List<V>>());
    }

    /**
     * Adds the elements, grouped by function(element), to the lists of an existing map, making a
     * list for each key the map does not hold yet; returns that map.
     */
    public static <K, V, E extends Throwable> Map<K, List<V>> buildMapOfLists(Collection<? extends V> elements,
        UnaryFunction<? super V, ? extends K, E> keyFunction, Map<K, List<V>> map) throws E
    {
        for (V element : elements)
        {
            K key = keyFunction.execute(element);
            // Looks up twice. A key already mapped to a list in a passed-in map gets appended to
            // rather than replaced.
            List<V> list = map.get(key);
            if (list == null)
            {
                list = new ArrayList<V>();
                map.put(key, list);
            }
            list.add(element);
        }
        return map;
    }

    /**
     * The pairs' second members grouped by their first members, each group keeping the pairs'
     * order.
     */
    public static <K, V> Map<K, List<V>> buildMapOfLists(Collection<? extends Pair<? extends K, ? extends V>> pairs)
    {
        Map<K, List<V>> map = new HashMap<K, List<V>>();
        for (Pair<? extends K, ? extends V> pair : pairs)
        {
            // Same grouping as above, keyed by the pair's first member; a null first member
            // becomes a null key.
            List<V> list = map.get(pair.getFirst());
            if (list == null)
            {
                list = new ArrayList<V>();
                map.put(pair.getFirst(), list);
            }
            list.add(pair.getSecond());
        }
        return map;
    }

    // ---------------------------------------------------------------- sets

    public static <T> HashSet<T> newHashSet()
    {
        return new HashSet<T>();
    }

    public static <T> HashSet<T> newHashSet(int initialCapacity)
    {
        return new HashSet<T>(initialCapacity);
    }

    public static <T> HashSet<T> newHashSet(Collection<? extends T> elements)
    {
        return new HashSet<T>(elements);
    }

    public static <T> TreeSet<T> newTreeSet()
    {
        return new TreeSet<T>();
    }

    public static <T> TreeSet<T> newTreeSet(Comparator<? super T> comparator)
    {
        return new TreeSet<T>(comparator);
    }

    public static <T> TreeSet<T> newTreeSet(Collection<? extends T> elements)
    {
        return new TreeSet<T>(elements);
    }

    /**
     * A set of the given few elements, sized for them.
     */
    @SafeVarargs
    public static <T> Set<T> buildSmallSet(T... elements)
    {
        // Duplicates count once, so the set may hold fewer than elements.length values.
        Set<T> set = new HashSet<T>(hashMapRequiredCapacity(elements.length));
        set.addAll(Arrays.asList(elements));
        return set;
    }

    // ---------------------------------------------------------------- transform and filter

    /**
     * function(element) for each element, in the collection's order.
     */
    public static <A, R, E extends Throwable> List<R> transformCollection(Collection<? extends A> elements,
        UnaryFunction<? super A, ? extends R, E> function) throws E
    {
        // Always one result per element, nulls included, so the list can be sized up front.
        List<R> result = new ArrayList<R>(elements.size());
        for (A element : elements)
            result.add(function.execute(element));
        return result;
    }

    /**
     * A new list of the elements the predicate accepts, in the collection's order.
     */
    public static <T> List<T> filterCollection(Collection<? extends T> elements, UnaryPredicate<? super T> predicate)
    {
        List<T> result = new ArrayList<T>();
        for (T element : elements)
        {
            if (predicate.execute(element))
                result.add(element);
        }
        return result;
    }

    /**
     * Removes from the collection every element the predicate rejects.
     */
    public static <T> void filterCollectionInPlace(Collection<T> elements, UnaryPredicate<? super T> predicate)
    {
        // Needs a collection whose iterator supports remove. Removing through the collection
        // itself inside the loop would throw ConcurrentModificationException for the JDK
        // collections.
        for (Iterator<T> it = elements.iterator(); it.hasNext();)
        {
            if (!predicate.execute(it.next()))
                it.remove();
        }
    }
}
