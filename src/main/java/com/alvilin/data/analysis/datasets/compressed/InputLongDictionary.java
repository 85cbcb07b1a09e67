/*
 * Decodes longs through a growing dictionary. An index of the current width names a known entry,
 * and an index at or past the size is followed by a new value, which is appended.
 */
package com.alvilin.data.analysis.datasets.compressed;

public class InputLongDictionary extends GrowableDictionary {
    private long[] entries;

    public InputLongDictionary() {
        clear();
    }

    @Override
    protected void clear() {
        entries = new long[64];
    }

    public long read(BitInput input) {
        int index = input.read(getBitLength());
        if (index < getSize()) {
            return entries[index];
        }
        long rc = input.readSmallLong();
        add();
        index = getSize() - 1;
        if (index >= entries.length) {
            // The array doubles when the new index passes its length.
            long[] newEntries = new long[entries.length * 2];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
            entries = newEntries;
        }
        entries[index] = rc;
        return rc;
    }
}
