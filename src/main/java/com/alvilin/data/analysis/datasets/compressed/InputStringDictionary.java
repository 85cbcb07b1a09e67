/*
 * Decodes strings through a growing dictionary. An index of the current width names a known entry,
 * and an index at or past the size is followed by a new string, which is appended.
 */
package com.alvilin.data.analysis.datasets.compressed;

public class InputStringDictionary extends GrowableDictionary {
    private String[] entries;

    public InputStringDictionary() {
        clear();
    }

    @Override
    protected void clear() {
        entries = new String[64];
    }

    public String read(BitInput input) {
        int index = input.read(getBitLength());
        if (index < getSize()) {
            return entries[index];
        }
        String rc = input.readString();
        add();
        index = getSize() - 1;
        if (index >= entries.length) {
            // The array doubles when the new index passes its length.
            String[] newEntries = new String[entries.length * 2];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
            entries = newEntries;
        }
        entries[index] = rc;
        return rc;
    }
}
