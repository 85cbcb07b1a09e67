/*
 * Maps long keys to values through parallel key, value and used arrays; get, containsKey and put
 * walk the same linear probe from a key's hashed home slot until they meet the key or an unused
 * slot, and put doubles the table once it is over three quarters full.
 */
package com.gartaro.langutil.collections.primitive;

/**
 * A map from primitive long keys to objects, kept in an open-addressing hash table with linear
 * probing so no key is boxed.
 */
public class LongObjectHashMap<V>
{
    private static final int MIN_CAPACITY = 8;

    private long[] keys;
    private Object[] values;
    /**
     * Every long, 0 included, is a valid key, so occupancy is kept apart from the keys; no flag is
     * ever cleared, so probe runs have no gaps.
     */
    private boolean[] used;
    private int mask;
    private int size;

    public LongObjectHashMap()
    {
        allocate(MIN_CAPACITY);
    }

    /** The value for key, or null when the map holds none. */
    @SuppressWarnings("unchecked")
    public V get(long key)
    {
        // A key mapped to null also reads as null here; containsKey tells the two apart.
        int slot = indexOf(key);
        return slot < 0 ? null : (V) values[slot];
    }

    public boolean containsKey(long key)
    {
        return indexOf(key) >= 0;
    }

    /** Maps key to value; returns the value it replaced, or null. */
    @SuppressWarnings("unchecked")
    public V put(long key, V value)
    {
        int slot = slotOf(key);
        while (used[slot])
        {
            if (keys[slot] == key)
            {
                V old = (V) values[slot];
                values[slot] = value;
                return old;
            }
            slot = (slot + 1) & mask;
        }
        keys[slot] = key;
        values[slot] = value;
        used[slot] = true;
        size++;
        // With capacity 8 the sixth entry gives 24 > 24, which is false, and the seventh gives 28
        // > 24, so the table grows to 16.
        if (size * 4 > keys.length * 3)
            rehash(keys.length * 2);
        return null;
    }

    private int indexOf(long key)
    {
        int slot = slotOf(key);
        while (used[slot])
        {
            if (keys[slot] == key)
                return slot;
            slot = (slot + 1) & mask;
        }
        return -1;
    }

    private int slotOf(long key)
    {
        long h = key * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & mask;
    }

    private void allocate(int capacity)
    {
        keys = new long[capacity];
        values = new Object[capacity];
        used = new boolean[capacity];
        // The mask stands in for a modulo and works because capacity starts at 8 and only doubles,
        // so it stays a power of two.
        mask = capacity - 1;
    }

    private void rehash(int newCapacity)
    {
        long[] oldKeys = keys;
        Object[] oldValues = values;
        boolean[] oldUsed = used;
        allocate(newCapacity);
        for (int i = 0; i < oldKeys.length; i++)
        {
            if (oldUsed[i])
            {
                int slot = slotOf(oldKeys[i]);
                // Old keys are distinct, so reinsertion only looks for a free slot and never
                // compares keys.
                while (used[slot])
                    slot = (slot + 1) & mask;
                keys[slot] = oldKeys[i];
                values[slot] = oldValues[i];
                used[slot] = true;
            }
        }
    }
}
