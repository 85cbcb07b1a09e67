package com.gartaro.langutil.collections.primitive;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * A set of primitive long values, kept in an open-addressing hash table with linear probing so
 * no value is boxed.
 */
public class LongHashSet
{
    private static final int MIN_CAPACITY = 8;

    /**
     * used marks occupied slots, because every long is a valid value. Capacity is always a power
     * of two, so mask = capacity - 1 replaces a modulo.
     */
    private long[] keys;
    private boolean[] used;
    private int mask;
    private int size;
    private int modCount;

    public LongHashSet()
    {
        allocate(MIN_CAPACITY);
    }

    /**
     * A set holding the given values (duplicates count once).
     */
    public LongHashSet(long[] values)
    {
        allocate(capacityFor(values.length));
        for (long value : values)
            add(value);
    }

    /** Adds value; returns false when it was already there. */
    public boolean add(long value)
    {
        int slot = slotOf(value);
        while (used[slot])
        {
            if (keys[slot] == value)
                return false;
            slot = (slot + 1) & mask;
        }
        keys[slot] = value;
        used[slot] = true;
        size++;
        modCount++;
        // Grows past 75% load, so the table always keeps an empty slot and the probe loops end.
        // With capacity 8 the 7th add doubles it, since 28 > 24.
        if (size * 4 > keys.length * 3)
            rehash(keys.length * 2);
        return true;
    }

    public boolean contains(long value)
    {
        return indexOf(value) >= 0;
    }

    /** Removes value; returns false when it was not there. */
    public boolean remove(long value)
    {
        int slot = indexOf(value);
        if (slot < 0)
            return false;
        removeAt(slot);
        return true;
    }

    public void clear()
    {
        if (size == 0)
            return;
        // Keys stay in place; only the used flags decide membership.
        java.util.Arrays.fill(used, false);
        size = 0;
        modCount++;
    }

    /**
     * An iterator over the values, in no particular order. The set must not change while the
     * iterator is in use.
     */
    public LongIterator iterator()
    {
        return new LongIterator()
        {
            private int slot = nextUsed(0);
            // Captured once; only next() checks it, so hasNext() can answer after the set has
            // changed.
            private final int expectedModCount = modCount;

            public boolean hasNext()
            {
                return slot < keys.length;
            }

            public long next()
            {
                if (modCount != expectedModCount)
                    throw new ConcurrentModificationException();
                if (slot >= keys.length)
                    throw new NoSuchElementException();
                long value = keys[slot];
                slot = nextUsed(slot + 1);
                return value;
            }
        };
    }

    /**
     * Runs the procedure for each value, in no particular order.
     */
    public void forEach(LongProcedure procedure)
    {
        // Nothing checks for changes here, so the procedure must not add to or remove from this
        // set.
        for (int i = 0; i < keys.length; i++)
        {
            if (used[i])
                procedure.execute(keys[i]);
        }
    }

    private int nextUsed(int from)
    {
        while (from < used.length && !used[from])
            from++;
        return from;
    }

    private int indexOf(long value)
    {
        int slot = slotOf(value);
        while (used[slot])
        {
            if (keys[slot] == value)
                return slot;
            slot = (slot + 1) & mask;
        }
        return -1;
    }

    /**
     * Empties a slot and shifts later entries of the same probe run back, so lookups never stop
     * early at the gap.
     */
    private void removeAt(int slot)
    {
        int gap = slot;
        int i = (gap + 1) & mask;
        while (used[i])
        {
            int home = slotOf(keys[i]);
            // the entry may fill the gap when the gap lies on its probe path from home to i
            if (((i - home) & mask) >= ((i - gap) & mask))
            {
                keys[gap] = keys[i];
                gap = i;
            }
            i = (i + 1) & mask;
        }
        // The last gap left after all shifts is the one slot that really becomes empty.
        used[gap] = false;
        size--;
        modCount++;
    }

    private int slotOf(long value)
    {
        // Multiplying by this odd constant spreads patterns such as consecutive ids across the
        // bits. Folding the high half into the low half keeps the upper bits in play before
        // masking.
        long h = value * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & mask;
    }

    private static int capacityFor(int count)
    {
        int capacity = MIN_CAPACITY;
        // Example: count 10 gives 8, then 16, and returns 32.
        while (capacity * 3 < count * 4)
            capacity <<= 1;
        return capacity * 2;
    }

    private void allocate(int capacity)
    {
        keys = new long[capacity];
        used = new boolean[capacity];
        mask = capacity - 1;
    }

    private void rehash(int newCapacity)
    {
        long[] oldKeys = keys;
        boolean[] oldUsed = used;
        // The old entries are distinct, so they are placed without an equality check. size and
        // modCount were already updated by the caller.
        allocate(newCapacity);
        for (int i = 0; i < oldKeys.length; i++)
        {
            if (oldUsed[i])
            {
                int slot = slotOf(oldKeys[i]);
                while (used[slot])
                    slot = (slot + 1) & mask;
                keys[slot] = oldKeys[i];
                used[slot] = true;
            }
        }
    }
}
