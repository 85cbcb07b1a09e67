package com.gartaro.langutil.collections.primitive;

import java.util.Arrays;

/**
 * A map from primitive long keys to primitive int values, kept in an open-addressing hash table
 * with linear probing so nothing is boxed. A key the map does not hold reads as 0.
 */
public class LongIntHashMap
{
    /**
     * Capacity is always a power of two, so mask = capacity - 1 can stand in for a modulo when
     * picking a slot.
     */
    private static final int MIN_CAPACITY = 8;

    private long[] keys;
    private int[] values;
    /**
     * Occupancy is tracked apart from the keys because every long, including the arrays' default
     * value, is a legal key.
     */
    private boolean[] used;
    private int mask;
    private int size;

    public LongIntHashMap()
    {
        allocate(MIN_CAPACITY);
    }

    /** The value for key, or 0 when the map holds none. */
    public int get(long key)
    {
        int slot = slotOf(key);
        // Probing stops at the first unused slot. There is no removal, so a probe chain never has
        // a hole in it.
        while (used[slot])
        {
            if (keys[slot] == key)
                return values[slot];
            slot = (slot + 1) & mask;
        }
        return 0;
    }

    /** Maps key to value; returns the value it replaced, or 0. */
    public int put(long key, int value)
    {
        int slot = slotOf(key);
        while (used[slot])
        {
            if (keys[slot] == key)
            {
                int old = values[slot];
                values[slot] = value;
                return old;
            }
            slot = (slot + 1) & mask;
        }
        keys[slot] = key;
        values[slot] = value;
        used[slot] = true;
        size++;
        // Grows once more than three quarters full. With 8 slots, the 7th insert (28 > 24) doubles
        // the table to 16. This also leaves free slots so the probe loops end.
        if (size * 4 > keys.length * 3)
            rehash(keys.length * 2);
        return 0;
    }

    public int size()
    {
        return size;
    }

    public void clear()
    {
        // Capacity is kept. Old keys and values stay in the arrays but cannot be reached once
        // their slot is unused.
        Arrays.fill(used, false);
        size = 0;
    }

    private int slotOf(long key)
    {
        // Multiplies by an odd constant and folds the high 32 bits into the low, so keys that
        // differ only in high bits still spread across slots.
        long h = key * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & mask;
    }

    private void allocate(int capacity)
    {
        keys = new long[capacity];
        values = new int[capacity];
        used = new boolean[capacity];
        mask = capacity - 1;
    }

    /**
     * Reinserts every used slot into fresh arrays. size stays the same.
     */
    private void rehash(int newCapacity)
    {
        long[] oldKeys = keys;
        int[] oldValues = values;
        boolean[] oldUsed = used;
        allocate(newCapacity);
        for (int i = 0; i < oldKeys.length; i++)
        {
            if (oldUsed[i])
            {
                int slot = slotOf(oldKeys[i]);
                while (used[slot])
                    slot = (slot + 1) & mask;
                keys[slot] = oldKeys[i];
                values[slot] = oldValues[i];
                used[slot] = true;
            }
        }
    }
}
