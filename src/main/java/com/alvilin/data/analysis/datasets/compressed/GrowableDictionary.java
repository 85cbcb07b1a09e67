/*
 * Tracks the entry count and index bit width for a dictionary whose subclasses hold the entries.
 * The width grows as entries are added, and the dictionary empties itself when the size limit is
 * reached.
 */
package com.alvilin.data.analysis.datasets.compressed;

public abstract class GrowableDictionary {
    private static final int MAX_SIZE = 4096;
    private int maxSize;
    private int size;
    private int bitLength;
    private boolean reset;

    protected GrowableDictionary(int maxSize) {
        this.maxSize = maxSize;
        bitLength = 1;
    }

    protected GrowableDictionary() {
        this(MAX_SIZE);
    }

    protected void add() {
        // This keeps 1 << bitLength above size, so an index equal to size still fits: size 2 needs
        // 2 bits and size 4 needs 3. At the limit, the entry just added becomes the only entry.
        if (++size < maxSize) {
            if (size >= (1 << bitLength)) {
                ++bitLength;
            }
        } else {
        	// clear the dictionary when it is full
            clear();
            reset = true;
            size = 1;
            bitLength = 1;
        }
    }

    public int getSize() {
        return size;
    }

    public int getBitLength() {
        return bitLength;
    }

    protected abstract void clear();

    /**
     * Return true if this dictionary has been reset at least once.
     */
    public boolean hasBeenReset() {
        return reset;
    }
}
