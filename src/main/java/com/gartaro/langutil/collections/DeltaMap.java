package com.gartaro.langutil.collections;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map recorded as changes over a base map that it never modifies. Reads see the base with the
 * changes applied; writes only go to the change sets, which fall into three disjoint groups:
 * <ul>
 * <li>additional values: keys the base does not hold,</li>
 * <li>replaced values: keys the base holds, with a new value,</li>
 * <li>removed keys: keys the base holds that are gone.</li>
 * </ul>
 * The base must not change while the delta map is in use.
 */
public class DeltaMap<K, V> extends AbstractMap<K, V>
{
    /**
     * The change groups stay disjoint: additional keys are absent from the base; replaced and
     * removed keys are in it; no key is both replaced and removed.
     */
    private final Map<K, V> base;
    private final Map<K, V> additionalValues;
    private final Map<K, V> replacedValues;
    private final Set<K> removedKeys;

    private transient Set<Map.Entry<K, V>> entrySet;

    DeltaMap(Map<K, V> base)
    {
        this(base, new HashMap<K, V>(), new HashMap<K, V>(), new HashSet<K>());
    }

    /**
     * Takes the change sets as given, so add() passes copies.
     */
    private DeltaMap(Map<K, V> base, Map<K, V> additionalValues, Map<K, V> replacedValues, Set<K> removedKeys)
    {
        if (base == null)
            throw new IllegalArgumentException("base map must not be null");
        this.base = base;
        this.additionalValues = additionalValues;
        this.replacedValues = replacedValues;
        this.removedKeys = removedKeys;
    }

    /**
     * True when anything was put or removed since this map was made over its base.
     */
    public boolean hasChanges()
    {
        return !additionalValues.isEmpty() || !replacedValues.isEmpty() || !removedKeys.isEmpty();
    }

    /** Values whose keys the base does not hold (read-only view). */
    public Map<K, V> getAdditionalValues()
    {
        return Collections.unmodifiableMap(additionalValues);
    }

    /** New values for keys the base holds (read-only view). */
    public Map<K, V> getReplacedValues()
    {
        return Collections.unmodifiableMap(replacedValues);
    }

    /** Keys of the base that have been removed (read-only view). */
    public Set<K> getRemovedKeys()
    {
        return Collections.unmodifiableSet(removedKeys);
    }

    /**
     * The value the base holds for key, whatever the changes say; the way to reach a removed or
     * replaced value.
     */
    public V getOriginalValue(Object key)
    {
        return base.get(key);
    }

    /**
     * Combines this map with a newer delta map made over this one: the result lies over this
     * map's base and holds this map's changes followed by the newer ones. Neither map changes.
     */
    public DeltaMap<K, V> add(DeltaMap<K, V> newer)
    {
        DeltaMap<K, V> result = new DeltaMap<K, V>(base, new HashMap<K, V>(additionalValues),
            new HashMap<K, V>(replacedValues), new HashSet<K>(removedKeys));
        // The newer map's three change groups are disjoint, so the order they are applied in
        // does not matter.
        for (K key : newer.removedKeys)
            result.remove(key);
        for (Map.Entry<K, V> entry : newer.replacedValues.entrySet())
            result.put(entry.getKey(), entry.getValue());
        for (Map.Entry<K, V> entry : newer.additionalValues.entrySet())
            result.put(entry.getKey(), entry.getValue());
        return result;
    }

    public int size()
    {
        // Holds because additional keys are never in the base and replaced keys are already
        // counted there. Example: a base of 5, 2 removed and 1 added gives 4.
        return base.size() - removedKeys.size() + additionalValues.size();
    }

    public boolean containsKey(Object key)
    {
        // Checked first because removed keys are still present in the base.
        if (removedKeys.contains(key))
            return false;
        if (replacedValues.containsKey(key) || additionalValues.containsKey(key))
            return true;
        return base.containsKey(key);
    }

    public V get(Object key)
    {
        // A removed key and a key mapped to null both give null; containsKey tells them apart.
        if (removedKeys.contains(key))
            return null;
        if (replacedValues.containsKey(key))
            return replacedValues.get(key);
        if (additionalValues.containsKey(key))
            return additionalValues.get(key);
        return base.get(key);
    }

    public V put(K key, V value)
    {
        // A base key that was removed comes back as a replaced value, even when it equals the
        // base's value; the old value is then null.
        if (base.containsKey(key))
        {
            V old;
            if (removedKeys.remove(key))
                old = null;
            else if (replacedValues.containsKey(key))
                old = replacedValues.get(key);
            else
                old = base.get(key);
            replacedValues.put(key, value);
            return old;
        }
        return additionalValues.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public V remove(Object key)
    {
        if (base.containsKey(key))
        {
            // A second removal of a base key changes nothing and returns null.
            if (removedKeys.contains(key))
                return null;
            V old = replacedValues.containsKey(key) ? replacedValues.remove(key) : base.get(key);
            removedKeys.add((K) key);
            return old;
        }
        return additionalValues.remove(key);
    }

    public void clear()
    {
        additionalValues.clear();
        replacedValues.clear();
        // The base is left untouched; every base key is recorded as removed instead.
        removedKeys.addAll(base.keySet());
    }

    public Set<Map.Entry<K, V>> entrySet()
    {
        // Made once and kept; the set is a live view, and each iterator reads the current changes.
        if (entrySet == null)
        {
            entrySet = new AbstractSet<Map.Entry<K, V>>()
            {
                public Iterator<Map.Entry<K, V>> iterator()
                {
                    return new EntryIterator();
                }

                public int size()
                {
                    return DeltaMap.this.size();
                }
            };
        }
        return entrySet;
    }

    /** An entry whose setValue writes through to the delta map. */
    private class Entry extends AbstractMap.SimpleEntry<K, V>
    {
        private static final long serialVersionUID = 1L;

        Entry(K key, V value)
        {
            super(key, value);
        }

        public V setValue(V value)
        {
            // Updates both this entry and the map, and returns the map's previous value.
            super.setValue(value);
            return put(getKey(), value);
        }
    }

    /**
     * Walks the base entries, skipping removed keys and showing replaced values, then the
     * additional entries.
     */
    private class EntryIterator implements Iterator<Map.Entry<K, V>>
    {
        private final Iterator<Map.Entry<K, V>> baseIterator = base.entrySet().iterator();
        private Iterator<Map.Entry<K, V>> additionalIterator;
        private Map.Entry<K, V> nextEntry;
        private K lastKey;
        private boolean lastFromBase;
        private boolean canRemove;

        EntryIterator()
        {
            advance();
        }

        private void advance()
        {
            // Base entries are looked up one ahead so hasNext knows whether any remain. The
            // additional iterator starts only once the base is exhausted.
            nextEntry = null;
            if (additionalIterator == null)
            {
                while (baseIterator.hasNext())
                {
                    Map.Entry<K, V> entry = baseIterator.next();
                    K key = entry.getKey();
                    if (removedKeys.contains(key))
                        continue;
                    V value = replacedValues.containsKey(key) ? replacedValues.get(key) : entry.getValue();
                    nextEntry = new Entry(key, value);
                    return;
                }
                additionalIterator = additionalValues.entrySet().iterator();
            }
        }

        public boolean hasNext()
        {
            return nextEntry != null || (additionalIterator != null && additionalIterator.hasNext());
        }

        public Map.Entry<K, V> next()
        {
            if (nextEntry != null)
            {
                Map.Entry<K, V> result = nextEntry;
                lastKey = result.getKey();
                lastFromBase = true;
                canRemove = true;
                advance();
                return result;
            }
            if (additionalIterator == null || !additionalIterator.hasNext())
                throw new NoSuchElementException();
            Map.Entry<K, V> entry = additionalIterator.next();
            lastKey = entry.getKey();
            lastFromBase = false;
            canRemove = true;
            // A fresh Entry, so setValue goes through put rather than writing into
            // additionalValues directly.
            return new Entry(entry.getKey(), entry.getValue());
        }

        public void remove()
        {
            if (!canRemove)
                throw new IllegalStateException();
            canRemove = false;
            // Base entries are removed through the map, so the base stays untouched. Additional
            // ones go through their own iterator, because removing from the HashMap directly
            // during iteration would throw ConcurrentModificationException.
            if (lastFromBase)
                DeltaMap.this.remove(lastKey);
            else
                additionalIterator.remove();
        }
    }
}
